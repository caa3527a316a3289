/*
 * Defines short string codes for colour series and their shades, plus a source-only annotation
 * that lets lint restrict a String parameter to these codes. Each code is a lowercase series
 * prefix plus a shade digit, such as "b1" or "n10". B, W and MR have no digit.
 */
package com.youzan.wantui.util

import androidx.annotation.StringDef

/**
 * The class holds only its companion, so callers read the codes as ZanCorlor.B1 and so on, without
 * making an instance.
 */
class ZanCorlor {
    companion object {
        @Retention(AnnotationRetention.SOURCE)
        @StringDef(B, B1, B2, B3, B4, B5, B6, B, G1, G2, G3, G4, G5, G6, N1, N2, N3, N4, N5, N6, N7, N8, N9, N10, O1, O2, O3, O4, O5, O6, P1, P2, P3, P4, P5, P6, R1, R2, R3, R4, R5, R6, T1, T2, T3, T4, T5, T6, Y1, Y2, Y3, Y4, Y5, Y6, CY1, CY2, CY3, CY4, CY5, CY6, GG1, GG2, GG3, GG4, GG5, GG6, M1, M2, M3, M4, M5, M6, DSB1, DSB2, DSB3, DSB4, DSB5, DSB6, WR1, WR2, WR3, WR4, WR5, WR6, W, MR, MB1, MB2, MB3, MB4, MB5, MB6, MC1, MC2, MC3, MC4, MC5, MC6)
        annotation class ColorName
        //蓝色系列
        const val B = "b"
        /**
         * Shades in a series are numbered 1 to 6, and the code strings repeat the constant names
         * in lowercase.
         */
        const val B1 = "b1"
        const val B2 = "b2"
        const val B3 = "b3"
        const val B4 = "b4"
        const val B5 = "b5"
        const val B6 = "b6"

        //绿色系列
        const val G1 = "g1"
        const val G2 = "g2"
        const val G3 = "g3"
        const val G4 = "g4"
        const val G5 = "g5"
        const val G6 = "g6"

        //灰色系列
        const val N1 = "n1"
        /**
         * The gray series has ten shades, N1 to N10, while the other series stop at 6.
         */
        const val N2 = "n2"
        const val N3 = "n3"
        const val N4 = "n4"
        const val N5 = "n5"
        const val N6 = "n6"
        const val N7 = "n7"
        const val N8 = "n8"
        const val N9 = "n9"
        const val N10 = "n10"

        //橙色系列
        const val O1 = "o1"
        const val O2 = "o2"
        const val O3 = "o3"
        const val O4 = "o4"
        const val O5 = "o5"
        const val O6 = "o6"

        //紫色系列
        const val P1 = "p1"
        const val P2 = "p2"
        const val P3 = "p3"
        const val P4 = "p4"
        const val P5 = "p5"
        const val P6 = "p6"

        //红色系列
        const val R1 = "r1"
        const val R2 = "r2"
        const val R3 = "r3"
        const val R4 = "r4"
        const val R5 = "r5"
        const val R6 = "r6"

        //青色系列
        const val T1 = "t1"
        const val T2 = "t2"
        const val T3 = "t3"
        const val T4 = "t4"
        const val T5 = "t5"
        const val T6 = "t6"

        //黄色系列
        const val Y1 = "y1"
        const val Y2 = "y2"
        const val Y3 = "y3"
        const val Y4 = "y4"
        const val Y5 = "y5"
        const val Y6 = "y6"

        //草绿色系列
        const val CY1 = "cy1"
        const val CY2 = "cy2"
        const val CY3 = "cy3"
        const val CY4 = "cy4"
        const val CY5 = "cy5"
        const val CY6 = "cy6"

        //鹅卵石色系列
        const val GG1 = "gg1"
        const val GG2 = "gg2"
        const val GG3 = "gg3"
        const val GG4 = "gg4"
        const val GG5 = "gg5"
        const val GG6 = "gg6"

        //金色系列
        const val M1 = "m1"
        const val M2 = "m2"
        const val M3 = "m3"
        const val M4 = "m4"
        const val M5 = "m5"
        const val M6 = "m6"

        //大树藤色系列
        const val DSB1 = "dsb1"
        const val DSB2 = "dsb2"
        const val DSB3 = "dsb3"
        const val DSB4 = "dsb4"
        const val DSB5 = "dsb5"
        const val DSB6 = "dsb6"

        //纤细玫红色系列
        const val WR1 = "wr1"
        const val WR2 = "wr2"
        const val WR3 = "wr3"
        const val WR4 = "wr4"
        const val WR5 = "wr5"
        const val WR6 = "wr6"

        //自定义颜色
        //警示色
        const val W = "w"
        //危险色
        const val MR = "mr"
        //勿忘我色系列
        const val MB1 = "mb1"
        /**
         * The MB and MC series follow the same prefix-plus-digit pattern as the built-in series
         * above them.
         */
        const val MB2 = "mb2"
        const val MB3 = "mb3"
        const val MB4 = "mb4"
        const val MB5 = "mb5"
        const val MB6 = "mb6"

        //墨蓝色系列
        const val MC1 = "mc1"
        const val MC2 = "mc2"
        const val MC3 = "mc3"
        const val MC4 = "mc4"
        const val MC5 = "mc5"
        const val MC6 = "mc6"
    }
}
