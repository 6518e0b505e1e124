/*
 * Keeps each provider's lists in a Java-serialized file in the app's files directory; save writes
 * the file whole and load reads it back whole.
 */
package com.example.unitv.utils

import android.content.Context
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

// One file per provider with its last downloaded lists.
object StreamingProviderMiniDiskCache {
	class Snapshot(val vod: List<VodStream>, val series: List<Series>) : Serializable

	private fun file(context: Context, provider: String) = File(context.filesDir, "$provider.cache")

	/**
	 * Null when nothing has been saved yet; a saved empty snapshot still loads as a non-null one.
	 */
	fun load(context: Context, provider: String) = file(context, provider).takeIf { it.exists() }
		?.let { file -> ObjectInputStream(file.inputStream()).use { it.readObject() as Snapshot } }

	fun save(context: Context, provider: String, vod: List<VodStream>, series: List<Series>) =
		ObjectOutputStream(file(context, provider).outputStream()).use { it.writeObject(Snapshot(vod, series)) }
}
