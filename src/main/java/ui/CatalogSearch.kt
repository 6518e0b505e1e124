/*
 * Sets the hint of the view's searchField and passes on its text after every change, including
 * changes made by setText.
 */
package ui

import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

// Hands on the search field's text at each change.
fun View.setupCatalogSearch(recyclerView: RecyclerView, searchHint: String, onSearch: (String) -> Unit) {
	val searchField = findViewById<EditText>(R.id.searchField)
	searchField.hint = searchHint
	searchField.doAfterTextChanged { onSearch(it.toString()) }
}
