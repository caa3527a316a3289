/*
 * Keeps a rolling in-memory history of recent view-click events (at most 10) and page-enter events
 * (at most 20), and renders it as a compact JSON array. handleEventTrack sends each incoming event
 * to one of the two bounded lists. formatHistoryJson reads both lists, clicks first and then
 * pages, newest first within each. The add methods and the formatter all synchronize on Lock, so
 * formatting never sees a list between an eviction and the insertion that follows it.
 */
package com.youzan.mobile.growinganalytics

import com.youzan.mobile.growinganalytics.entity.Event
import com.youzan.mobile.growinganalytics.enums.AutoEventEnum
import java.util.Collections

object CrashHistoryEventsManager {

    private const val MAX_SIZE_CLICK_LIST = 10
    private const val MAX_SIZE_PAGE_LIST = 20
    /**
     * One monitor is shared by both lists, so updates to either list and formatting are serialized
     * together.
     */
    private val Lock = Any()

    private val enterPageEventList by lazy {
        Collections.synchronizedList(ArrayList<Event>())
    }
    private val clickEventList by lazy {
        Collections.synchronizedList(ArrayList<Event>())
    }

    private fun addClickEvent(event: Event) {
        synchronized(Lock) {
            val listSize = clickEventList.size
            // At 10 entries the oldest click (index 0) is dropped before the new one is added, so
            // the list stays at 10.
            if (clickEventList.size == MAX_SIZE_CLICK_LIST) {
                clickEventList.removeAt(0)
            }
            clickEventList.add(event)

            TrackLog.d(
                "[CrashHistory] offerClick ${event.eventParams?.get("view_id")
                    ?: "view id null"}, list size is ${clickEventList.size}"
            )
        }
    }

    private fun addPageEvent(event: Event) {
        synchronized(Lock) {
            val listSize = enterPageEventList.size
            if (listSize == MAX_SIZE_PAGE_LIST) {
                enterPageEventList.removeAt(0)
            }
            enterPageEventList.add(event)
            TrackLog.d("[CrashHistory] offerPage ${event.pageType}, list size is ${enterPageEventList.size}")
        }
    }

    /**
     * Writes one event as an object with keys et, ei and pt, adding vi and vc only when those
     * parameters are present. Values go in through string templates, so a null value appears as
     * the text null.
     */
    private fun StringBuilder.appendEventInfoJson(event: Event) {
        this.append(
            "{\"et\":\"${event.eventType}\"" +
                    ",\"ei\":\"${event.eventId}\"" +
                    ",\"pt\":\"${event.pageType}\""
        )
        if (null != event.eventParams && event.eventParams.containsKey("view_id")) {
            val vid = "${event.eventParams["view_id"]}"
            this.append(",\"vi\":\"$vid\"")
        }
        if (null != event.eventParams && event.eventParams.containsKey("view_content")) {
            val vc = "${event.eventParams["view_content"]}"
            // Content is cut to its first 20 characters: a 25-character label keeps characters 0
            // to 19.
            if (vc.length > 20) {
                this.append(",\"vc\":\"${vc.subSequence(0, 20)}\"")
            } else {
                this.append(",\"vc\":\"$vc\"")
            }
        }
        this.append("}")
    }

    fun clearClickHistory() {
        clickEventList.clear()
    }

    fun formatHistoryJson(): String {
        synchronized(Lock) {
            val eventHistoryBuilder = StringBuilder()
            eventHistoryBuilder.append("[")
            val clickListSize = clickEventList.size
            // Newest events first
            for (index in clickEventList.size - 1 downTo 0) {
                val event = clickEventList[index]
                // Iterating from the last index down, the first click written gets no comma and
                // every later one is preceded by one. Three clicks produce c2,c1,c0.
                if (index < clickListSize - 1) eventHistoryBuilder.append(",")
                eventHistoryBuilder.appendEventInfoJson(event)
            }
            val pageListSize = enterPageEventList.size
            for (index in enterPageEventList.size - 1 downTo 0) {
                val event = enterPageEventList[index]
                // The newest page needs a leading comma only when at least one click was already
                // written. With both lists empty the result is [].
                if (index < pageListSize - 1) {
                    eventHistoryBuilder.append(",")
                } else if (index == pageListSize - 1 && clickListSize > 0) {
                    eventHistoryBuilder.append(",")
                }
                eventHistoryBuilder.appendEventInfoJson(event)
            }
            eventHistoryBuilder.append("]")
            return eventHistoryBuilder.toString()
        }
    }

    /**
     * Events are matched on both type and id; null events and every other kind are ignored.
     */
    fun handleEventTrack(event: Event?) {
        event?.run {
            when {
                AutoEventEnum.EnterPage.eventType == this.eventType && AutoEventEnum.EnterPage.eventId == this.eventId -> {
                    addPageEvent(this)
                }

                AutoEventEnum.ViewClick.eventType == this.eventType && AutoEventEnum.ViewClick.eventId == this.eventId -> {
                    addClickEvent(this)
                }
            }
        }
    }
}
