/*
 * Loads the photo from its file path without blocking the UI and overlays a tappable badge on it,
 * so one thumbnail serves as both the opener and the remover of a photo.
 */
package nordetor.keji.yunyu.ui.screens.mom

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import nordetor.keji.yunyu.R
import coil3.compose.AsyncImage
import java.io.File

/**
 * One photo of the diary form, size square with rounded corners: a tap on the image calls onClick,
 * the corner badge calls onDelete.
 */
@Composable
fun PhotoThumbnail(path: String, size: Dp, onClick: () -> Unit, onDelete: () -> Unit) {
    // Box draws its children in order, so the badge declared after the image sits on top and takes
    // taps within its circle before the image under it.
    Box {
        // The clip comes before clickable, so the tap ripple keeps the rounded corners; Crop fills
        // the whole square and trims the longer side of a non-square photo.
        AsyncImage(
            model = File(path),
            contentDescription = "宝宝照片",
            modifier = Modifier
                .size(size)
                .clip(RoundedCornerShape(12.dp))
                .clickable(onClick = onClick),
            contentScale = ContentScale.Crop
        )
        // Modifier order sets the layout: 4dp inset from the corner, an 18dp dark circle that is
        // also the tap area, then 3dp inner padding, leaving the glyph 18 − 2×3 = 12dp wide.
        Icon(
            painter = painterResource(R.drawable.ic_l_circle_x),
            contentDescription = "删除照片",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp)
                .size(18.dp)
                .background(Color.Black.copy(alpha = 0.45f), CircleShape)
                .clickable(onClick = onDelete)
                .padding(3.dp),
            tint = Color.White
        )
    }
}
