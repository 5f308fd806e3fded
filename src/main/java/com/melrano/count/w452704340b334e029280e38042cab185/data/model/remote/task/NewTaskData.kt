package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.task

/** The new user's tasks, shown in the main screen's new-task dialog. */
data class NewTaskData(val tasks: List<NewTaskItem>? = null)

/** One task: its type (NewTaskDialog.TYPE_*), what to do, and its status ("0" to do, "1" done). */
data class NewTaskItem(val type: Int? = null, val title: String? = null, val taskStatus: String? = null)
