/*
 * Builds a pipe-separated behavior name from a trigger, a page and optional extra fields, then
 * passes it to BehaviorTracker with the page's display name and the referer.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.manage

import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger

object PageEventTrack {
    fun track(
        page: TrackPage,
        trigger: BehaviorTrigger,
        behaviorType: String,
        referer: String = "启动页",
        extra: String = "",
    ) {
        // With trigger desc D, value V, page SEARCH and extra "a=1;b=2", the name is
        // "D|event=V|target=search|a=1|b=2"; a blank extra adds nothing.
        val behaviorName = buildString {
            append(trigger.desc)
            append("|event=").append(trigger.value)
            append("|target=").append(page.target)
            if (extra.isNotBlank()) {
                append("|").append(extra.replace(";", "|"))
            }
        }
        BehaviorTracker.track(
            trigger = trigger,
            behaviorType = behaviorType,
            pageName = page.pageName,
            name = behaviorName,
            referer = referer,
        )
    }
}
