/*
 * Panel titles as serializable records, so they can travel in intent extras and the disk cache.
 */
package com.example.unitv.models

import java.io.Serializable

// Passed whole as the extra "serie".
data class Series(val name: String, val categoryId: String) : Serializable

data class VodStream(val streamId: Int, val name: String, val categoryId: String, val containerExtension: String) : Serializable
