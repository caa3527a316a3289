package com.youzan.mobile.growinganalytics

object AnalyticsConfig {
    /** Production collector; the host is a placeholder. */
    const val ANALYTICS_SERVER_ADDRESS = "https://track-collect.example/v3/js/log"
}
