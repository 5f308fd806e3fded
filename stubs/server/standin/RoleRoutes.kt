// Stand-in of the app's backend (stubs/server): the routes of the role and media screens — the
// video classroom. Plain data built here, no AI.
package standin

/** Classroom categories and videos; the video files themselves are not served. */
private val CLASSROOM_CATEGORIES = listOf(1L to "新手入门", 2L to "聊天技巧")
private val CLASSROOM_VIDEOS = listOf(
    Triple(11L, 1L, "认识你的AI伙伴"), Triple(12L, 1L, "创建第一个角色"), Triple(21L, 2L, "让对话更有趣")
)

fun roleRoutes(server: StandInServer) {
    server.route("content/classroom/categoryList") { _ ->
        CLASSROOM_CATEGORIES.map { (id, name) -> mapOf("id" to id, "name" to name) }
    }
    server.route("content/classroom/videoList") { call ->
        val category = call.long("categoryId")
        CLASSROOM_VIDEOS.filter { category == null || it.second == category }.map { (id, _, title) ->
            mapOf("id" to id, "title" to title, "description" to "$title：一分钟了解", "coverUrl" to null,
                "viewCountShow" to id * 10, "orientation" to 1)
        }
    }
    server.route("content/classroom/videoDetail") { call ->
        val id = call.long("id") ?: throw ApiError(400, "no id")
        val video = CLASSROOM_VIDEOS.firstOrNull { it.first == id } ?: throw ApiError(404, "no such video")
        mapOf("videoUrl" to "${server.url}media/classroom/$id.mp4", "title" to video.third,
            "description" to "${video.third}：一分钟了解", "orientation" to 1)
    }
}
