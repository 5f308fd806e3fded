/*
 * Two flags, alreadyJoined and needExpand, both false when constructed without arguments.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem

class HaremCheckJoinData(val alreadyJoined: Boolean = false, val needExpand: Boolean = false)
