// Stand-in of the app's backend (stubs/server): the in-memory state the stand-in server builds
// from the requests it receives. It is no AI and no payment processor: it never takes a payment,
// and nothing here turns VIP on except a test's own call.
package standin

import com.google.gson.JsonObject
import java.util.UUID
import kotlin.random.Random

/** A user of the stand-in backend, created by the first login of a device identity. */
class User(
    val id: Long,
    var token: String,
    val identity: String,
    var nickname: String,
    val inviteCode: String,
    var vip: Boolean = false,
    var noRisk: Boolean = false,
    var forceGuide: Boolean = false,
    var customRoleUnlocked: Boolean = false,
    /** From the guide (content/guide/submitV5): 1 male, 2 female, 0 not given. */
    var gender: Int = 0,
    var tagIds: List<Long> = emptyList(),
    var character: String = "",
    var hobby: String = "",
    /** The id of the user whose invite code this user bound (user/inviteBind), or null. */
    var invitedBy: Long? = null,
    var avatarUrl: String? = null,
    /** The membership's end (yyyy-MM-dd HH:mm:ss), as a test sets it; null without one. */
    var vipExpire: String? = null,
    var createTime: String = now(),
    /** The user's coins (心动币): check-in, the referral task, the seed plan and a paid coin package add them. */
    var coins: Int = 0,
)

/** All the stand-in backend knows. Synchronize on it when reading or changing it from outside. */
class ServerState {
    val users = mutableListOf<User>()
    val adRecords = mutableListOf<JsonObject>()
    val behaviors = mutableListOf<JsonObject>()
    val chat = ChatState()
    val mine = MineState()
    val scene = SceneState()
    val create = CreateState()

    // Settings that tests and the start command may change before a run.
    var showFrontAd = false
    var frontAdCount = 2
    var newUserNoRisk = false
    var newUserForceGuide = false
    /** The stand-in never takes a payment; this only sets VIP for users created by a login. */
    var newUserVip = false

    // The main screen (MainRoutes.kt): the newest version, the closes of its dialog, the feedback
    // received, and per user the event ids of the reward ads watched for the new-user ad task.
    var latestVersion: AppVersion? = null
    val versionUpdateCloses = mutableListOf<String>()
    val feedbacks = mutableListOf<JsonObject>()
    val newTaskAds = mutableMapOf<Long, MutableSet<String>>()
    /** The front ads' statusType: "3" puts the front-ad page before home, others the first-unlock dialog on home. */
    var frontAdStatusType = "3"

    /** The home tabs (HomeRoutes.kt). */
    val home = HomeState(chat)
    // The harem (HaremRoutes.kt), on the chat's roles and unlocks.
    val harem = HaremState(chat)
    /** The role centre (RoleCentreRoutes.kt): moments invites and the private album's unlocks. */
    val roleCentre = RoleCentreState()

    private var nextUserId = 10001L

    fun userByToken(token: String?): User? =
        if (token.isNullOrBlank()) null else users.firstOrNull { it.token == token }

    fun userByIdentity(identity: String): User? = users.firstOrNull { it.identity == identity }

    fun userByInviteCode(code: String?): User? =
        if (code.isNullOrBlank()) null else users.firstOrNull { it.inviteCode.equals(code.trim(), ignoreCase = true) }

    fun userById(id: Long): User? = users.firstOrNull { it.id == id }

    /** Creates a user for [identity] with the newUser* settings and a fresh token. */
    fun createUser(identity: String): User {
        val id = nextUserId++
        val user = User(
            id = id, token = newToken(), identity = identity, nickname = "用户$id",
            inviteCode = newInviteCode(), vip = newUserVip, noRisk = newUserNoRisk, forceGuide = newUserForceGuide,
        )
        users += user
        return user
    }

    fun newToken(): String = UUID.randomUUID().toString().replace("-", "")

    private fun newInviteCode(): String {
        val letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val code = (1..8).map { letters[Random.nextInt(letters.length)] }.joinToString("")
            if (userByInviteCode(code) == null) return code
        }
    }
}
