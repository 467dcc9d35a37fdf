/*
 * Lists the three kinds of mini game.
 */
package com.zalvebex.mod

enum class MiniGameType { BASKETBALL, EXAM, SHOOTING }
