package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

/** 配置兜底超时（毫秒） */
private const val CONFIG_FALLBACK_MS = 3_000L

/** 最多等待次数 */
private const val GATE_WAIT_MAX = 10

/** 每次等待间隔（毫秒） */
private const val GATE_WAIT_MS = 300L

/**
 * Expected length of an invite code, in characters.
 */
private const val INVITE_CODE_LENGTH = 8
