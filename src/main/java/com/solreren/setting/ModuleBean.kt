/*
 * Immutable record tying a title and an integer icon to a ModuleView page.
 */
package com.solreren.setting

data class ModuleBean(val title: String, val icon: Int, val moduleView: ModuleView)
