// Stand-in for the IPTV panel: player_api.php answers an action with the array of that name in a
// JSON catalog file, read per request. Any account is taken (sign-in stand-in).
package stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress

fun startPanel(port: Int, catalog: File): HttpServer {
	val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
	server.createContext("/player_api.php") { exchange ->
		val action = exchange.requestURI.query.substringAfter("action=").substringBefore("&")
		val body = JSONObject(catalog.readText()).getJSONArray(action).toString().toByteArray()
		exchange.sendResponseHeaders(200, body.size.toLong())
		exchange.responseBody.use { it.write(body) }
	}
	server.start()
	return server
}

fun main(args: Array<String>) {
	startPanel(args[0].toInt(), File(args[1]))
}
