package nordetor.keji.yunyu.ui.screens.mom

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import java.io.File

/**
 * Pages through the diary's photos, opened at initialIndex; the title counts the page shown.
 */
@Composable
fun PhotoViewerScreen(photoPaths: List<String>, initialIndex: Int, onBack: () -> Unit) {
    val pagerState = rememberPagerState(initialPage = initialIndex) { photoPaths.size }
    // The pager scrolls by itself, so the scaffold must not scroll its content
    SubScreenScaffold(title = "${pagerState.currentPage + 1} / ${photoPaths.size}", onBack = onBack, scrollable = false) {
        HorizontalPager(pagerState, Modifier.fillMaxSize()) { page ->
            AsyncImage(model = File(photoPaths[page]), contentDescription = "宝宝照片", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        }
    }
}
