/*
 * Lists the five top-level destinations, each pairing a route with a label and accessibility text,
 * and maps a route string back to its entry.
 */
package com.galdedor.app.navigation

enum class BecomingDestination(
    val route: String,
    val label: String,
    val contentDescription: String,
) {
    Home("home", "此刻", "前往此刻"),
    LifeGraph("life-graph", "图谱", "前往人生图谱"),
    Threads("threads", "线索", "前往线索"),
    Mirror("mirror", "映照", "前往映照"),
    Archive("archive", "档案", "前往档案"),
    ;

    companion object {
        /**
         * Matching is exact string equality, so a null or unknown route returns null.
         */
        fun fromRoute(route: String?): BecomingDestination? = entries.find { it.route == route }
    }
}
