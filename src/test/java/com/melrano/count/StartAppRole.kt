/*
 * Three tests walk the app as a user would, each from a fresh start that the base class opens with
 * openMine or openChat. Each step clicks a view on the current screen, takes the screen that click
 * opened with follow, waits with waitFor until the data it shows is present, and only then saves
 * it with shot, so the order click, follow, wait, shot must hold. The base class's server, user
 * and chat fixtures are the shared state: a test changes them before the click that reads them, as
 * with the banner route, the seeded role list and the user's coins.
 */
package com.melrano.count

import org.junit.Test

/**
 * The start, on the role and media screens a user reaches from the mine tab: the video classroom
 * and a video playing; a role of the mine list, its chat and its role centre's four tabs; the exclusive identity and the group photo's preview.
 * Screenshots go to target/screens/.
 */
class StartAppRole : MineTestBase() {
    @Test
    fun roleAndMediaScreens() {
        // The main activity is what later clicks start screens from, and the mine screen holds the
        // bindings that are clicked.
        val (main, mine) = openMine()
        // The server's in-app banner of the classroom announces the adventure.
        server.route("content/banner/list") { listOf(mapOf("imageUrl" to null, "jumpType" to "internal", "jumpUrl" to "ADVENTURE")) }
        mine.binding.mineTeach.performClick()
        val video = follow(main) as com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VideoActivity
        // getChildAt gives null for an index past the last child, so this waits until at least
        // three classroom rows are bound.
        waitFor { video.binding.recyclerView.getChildAt(2) }
        shot(video, "90-classroom")
        // The player opens from the classroom, not from main, hence follow(video).
        video.binding.recyclerView.getChildAt(0).performClick()
        shot(follow(video), "91-classroom-play")
        // The banner's first page is a ViewGroup whose first child is clicked, taking the internal
        // ADVENTURE jump given in the route.
        waitFor { (video.binding.bannerView.getChildAt(0) as android.view.ViewGroup).getChildAt(0) }.performClick()
        shot(follow(video), "91-classroom-adventure")
        // The user chats with two roles; the chat record lists both.
        listOf("101", "102").forEach { openChat(it).send("你好") }
        // Both chats were sent before the record opens, so it has two roles to list.
        mine.binding.messageLayout.performClick()
        val record = follow(main)
        // findText searches the record's whole decor view and gives null until a role's name is
        // drawn.
        waitFor { findText(record.window.decorView, "林墨") }
        shot(record, "98-chat-record")
    }

    @Test
    fun roleCentreTabs() {
        // Role 101 of the chat fixture becomes the user's only role, so row 0 of the mine list is
        // that role.
        val (main, mine) = openMine { server.state.home.myRoles[user.id] = mutableListOf(chat.roles.getValue(101)) }
        waitFor { mine.binding.recyclerView.getChildAt(0) }.performClick()
        val chatPage = follow(main) as com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
        // takeIf turns an empty name into null, so the chat page has its role bound before its
        // head card is clicked.
        waitFor { chatPage.binding.name.text.takeIf { it.isNotEmpty() } }
        chatPage.binding.headImgCard.performClick()
        val centre = follow(chatPage) as com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.RoleCenterActivity
        waitFor { centre.binding.name.text.takeIf { it.isNotEmpty() } }
        shot(centre, "92-role-centre-info")
        listOf(centre.binding.tabIntimacy to "93-role-centre-intimacy", centre.binding.tabAlbum to "94-role-centre-album",
            centre.binding.tabFriend to "95-role-centre-moments").forEach { (tab, name) ->
            tab.performClick()
            // All three tabs live in one activity, so each shot comes after its own click and this
            // pause.
            run(500)
            shot(centre, name)
        }
    }

    /** From a role's chat: the exclusive identity, and the group photo in the image preview. */
    @Test
    fun identityAndPhotoScreens() {
        val chat = openChat()
        chat.binding.exclusiveIdentity.performClick()
        val identity = follow(chat) as com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.ChangeNameActivity
        waitFor { identity.binding.tvRoleRelationLock.text.takeIf { it.isNotEmpty() } }
        shot(identity, "96-change-name")
        user.coins = 20 // the test's own coins: a group photo costs 10
        chat.binding.groupPhoto.performClick()
        // The group photo passes through a screen of its own before the preview, so follow is
        // applied twice: first from the chat, then from that screen.
        val preview = follow(follow(chat)) as com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.ImagePreviewActivity
        // The drawable stays null until the preview image is set.
        waitFor { preview.binding.img.drawable }
        shot(preview, "97-image-preview")
    }
}
