// Stand-in of the app's backend (stubs/server): the routes of the main screen (the version check,
// the new user's tasks and the reward ads watched for them, feedback) and the customer-service page.
// It is no AI and no payment processor.
package standin

/** A version newer than the app's, as a test or the start sets it in ServerState.latestVersion. */
class AppVersion(
    val versionCode: Int,
    val versionName: String,
    val content: String,
    val apkPath: String?,
    val force: Boolean,
    val subChannelId: Long = 1,
)

/** How many reward ads the new-user ad task asks for. */
const val NEW_TASK_ADS = 2

fun mainRoutes(server: StandInServer) {
    val state = server.state

    server.route("system/versionUpdate") { call ->
        val latest = state.latestVersion
        if (latest == null || latest.versionCode <= (call.int("versionCode") ?: 0)) {
            mapOf("needUpdate" to false)
        } else {
            mapOf(
                "needUpdate" to true, "versionName" to latest.versionName, "content" to latest.content,
                "apkPath" to latest.apkPath, "isForceUpdate" to latest.force,
                "tksyVersionUpdateSubChannelId" to latest.subChannelId,
            )
        }
    }

    server.route("system/closeVersionUpdate") { call ->
        state.versionUpdateCloses += call.str("tksyVersionUpdateSubChannelId").orEmpty()
        true
    }

    server.route("system/submitUserFeedback") { call ->
        val user = call.user
        val fields = listOf("aiTask", "interactiveScene", "chatCelebrity")
        if (fields.any { call.str(it).isNullOrBlank() }) throw ApiError(400, "反馈内容不完整")
        state.feedbacks += call.body.deepCopy().apply { addProperty("userId", user.id) }
        true
    }

    server.route("task/newTask") { call ->
        val watched = state.newTaskAds[call.user.id]?.size ?: 0
        mapOf(
            "tasks" to listOf(
                mapOf(
                    "type" to 1, "title" to "观看广告 ${watched.coerceAtMost(NEW_TASK_ADS)}/$NEW_TASK_ADS",
                    "taskStatus" to if (watched >= NEW_TASK_ADS) "1" else "0",
                ),
                mapOf("type" to 2, "title" to "和一个角色聊天",
                    "taskStatus" to if (state.chat.records.any { it.userId == call.user.id }) "1" else "0"),
            )
        )
    }

    server.route("task/adCompletion") { call ->
        val eventId = call.str("eventId")
        if (eventId.isNullOrBlank()) throw ApiError(400, "no eventId")
        state.newTaskAds.getOrPut(call.user.id) { mutableSetOf() }.add(eventId)
    }

    server.route("customer") { "在线客服：请描述您的问题" }
}
