package com.melrano.count.app.common.utils

/** Where the limited dungeon's window stands. */
enum class FubenState { NOT_STARTED, ONGOING, ENDED }
