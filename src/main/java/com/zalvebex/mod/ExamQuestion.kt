/*
 * Holds one multiple-choice question; correctIndex is a zero-based position in options.
 */
package com.zalvebex.mod

data class ExamQuestion(
    val question: String,      // 题目内容
    val options: List<String>, // 选项
    val correctIndex: Int      // 正确答案下标
)
