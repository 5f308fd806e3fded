package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.mine

import com.melrano.count.app.common.base.BaseViewModel

/** The settings screen asks the server nothing. */
class SettingViewModel : BaseViewModel()
