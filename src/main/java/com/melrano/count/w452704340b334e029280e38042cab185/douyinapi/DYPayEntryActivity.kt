/*
 * Subclasses DYPayEntryBaseActivity unchanged, so all its behavior comes from that base class.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.douyinapi

import com.melrano.count.w452704340b334e029280e38042cab185.wxapi.DYPayEntryBaseActivity

class DYPayEntryActivity : DYPayEntryBaseActivity()
