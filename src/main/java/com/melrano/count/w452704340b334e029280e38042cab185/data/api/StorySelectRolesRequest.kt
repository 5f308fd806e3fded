/*
 * Request body naming a story and group, with the chosen role IDs and their bindings.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

data class StorySelectRolesRequest(
    val storyId: String,
    val selectedRoleIds: List<String>,
    val bindings: List<V5StoryRoleBinding>,
    val groupId: String
)
