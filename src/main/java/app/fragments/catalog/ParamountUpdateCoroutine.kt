/*
 * Runs refreshList on the IO dispatcher, then calls setRefreshing(false) only while the fragment
 * still has a view.
 */
package app.fragments.catalog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ParamountFragment.updateParamount() {
	withContext(Dispatchers.IO) { refreshList() }
	if (isAdded && view != null) setRefreshing(false)
}
