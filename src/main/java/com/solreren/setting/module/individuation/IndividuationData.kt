/*
 * An empty data holder that IndividuationLiveData publishes to its observers.
 */
package com.solreren.setting.module.individuation

class IndividuationData {
}
