package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote

/** The server's answer on a newer version: whether there is one, what it brings and where to get it. */
data class SystemUpdataData(
    val needUpdate: Boolean? = null,
    val versionName: String? = null,
    val content: String? = null,
    val apkPath: String? = null,
    val isForceUpdate: Boolean? = null,
    val tksyVersionUpdateSubChannelId: Long? = null
)
