package com.mirevex.gallery.ui.theme

import androidx.compose.ui.graphics.Color

// Same values as res/values/colors.xml: gold, favorite, text_secondary (warmBrown) and text_hint (GrayText).
val gold = Color(0xFFC9A54C)
val warmBrown = Color(0xFF5E4E3E)
val favorite = Color(0xFFD7263D)
val GrayText = Color(0xFF8C7B69)
