/*
 * The three states a request can be in: under way, succeeded or failed.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.base

enum class LoadingState { Loading, Success, Error }
