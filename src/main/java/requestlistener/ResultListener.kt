package requestlistener

import accesspoint.AccessPoint

/** Follows one access request: started, a reader found, its result. */
interface ResultListener {
    fun started()
    fun found()
    fun result(result: AccessPoint.AccessResult)
}
