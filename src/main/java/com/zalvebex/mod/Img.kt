/*
 * Builds asset paths as images/category/name, so tank("a.png") gives images/tank/a.png.
 */
package com.zalvebex.mod

/** asset 图片的相对路径 */
object Img {
    private const val ROOT = "images"
    fun tank(name: String)    = "$ROOT/tank/$name"
    fun baizi(name: String)   = "$ROOT/baizi/$name"
    fun tangwang(name: String)= "$ROOT/tangwang/$name"
    fun misc(name: String)    = "$ROOT/misc/$name"
}
