/*
 * Holds a role's profile as nullable strings, covering body measurements, birthday, constellation
 * and mbti, plus a nullable list of persona tags; any of these may be missing.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role

class CharacterDetailData(
    val height: String? = null,
    val age: String? = null,
    val bust: String? = null,
    val waist: String? = null,
    val hip: String? = null,
    val introduction: String? = null,
    val personaTags: List<String>? = null,
    val birthday: String? = null,
    val constellation: String? = null,
    val mbti: String? = null,
)
