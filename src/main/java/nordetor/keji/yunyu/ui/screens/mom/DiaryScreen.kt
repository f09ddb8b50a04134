/*
 * Shows the diary entries from the view model's state flow, with a write button above them and an
 * empty-state card when the list is empty. Swiping a card from end to start does not delete it.
 * The swipe only stores that entry in entryToDelete, which opens a confirmation dialog. When that
 * state goes back to null, every card's swipe state is reset. Only the dialog's confirm button
 * calls viewModel.delete with the entry id. DiaryCard draws one entry and passes the full photo
 * path list and a start index to onPhotoClick.
 */
package nordetor.keji.yunyu.ui.screens.mom

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.model.DiaryEntryEntity
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.EmptyState
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.appPink
import nordetor.keji.yunyu.ui.theme.appPurple
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.gradientBreastfeed
import coil3.compose.AsyncImage

@Composable
fun DiaryScreen(
    onBack: () -> Unit,
    onWrite: () -> Unit,
    onPhotoClick: (List<String>, Int) -> Unit = { _, _ -> },
    viewModel: DiaryViewModel = viewModel()
) {
    // collectAsState recomposes the screen whenever the view model's flow emits, so the list
    // always shows the last emitted value.
    val entries by viewModel.entries.collectAsState()
    // This is the entry waiting for confirmation, and null means no dialog is shown. One variable
    // is shared by all cards, so each card's LaunchedEffect sees every change to it.
    var entryToDelete by remember { mutableStateOf<nordetor.keji.yunyu.data.model.DiaryEntryEntity?>(null) }
    // The list scrolls by itself, so the scaffold must not scroll its content
    SubScreenScaffold(title = "成长日记", onBack = onBack, scrollable = false) {
        Spacer(Modifier.height(8.dp))
        GradientButton(text = "写日记", colors = gradientBreastfeed, icon = painterResource(R.drawable.ic_l_circle_plus), onClick = onWrite)
        Spacer(Modifier.height(16.dp))
        if (entries.isEmpty()) { AppCard { EmptyState(icon = R.drawable.ic_l_history, title = "还没有日记，去写下第一篇吧") } }
        else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keying by id keeps each item's remembered swipe state tied to its own entry when
                // other entries are removed. LazyColumn requires the keys to be unique, so two
                // entries with the same id would make it throw.
                items(entries, key = { it.id }) { e ->
                    val swipeState = rememberSwipeToDismissBoxState()
                    // Closing the dialog (cancel or confirm) brings a swiped card back into place.
                    LaunchedEffect(entryToDelete) { if (entryToDelete == null) swipeState.reset() }
                    // Start-to-end swiping is turned off, so only the end-to-start gesture
                    // dismisses. onDismiss only marks the entry. The card stays in the list until
                    // the flow emits a list without it.
                    SwipeToDismissBox(
                        state = swipeState,
                        enableDismissFromStartToEnd = false,
                        onDismiss = { entryToDelete = e },
                        backgroundContent = {
                            Box(modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp), contentAlignment = Alignment.CenterEnd) {
                                // This label sits at the end side, which is the side the swipe
                                // uncovers as the card moves toward the start.
                                Text("删除", color = MaterialTheme.colorScheme.onPrimary, fontSize = 15.sp)
                            }
                        },
                    ) {
                        DiaryCard(e, onPhotoClick = onPhotoClick)
                    }
                }
                // This trailing item adds space after the last card inside the scrolling list, so
                // the last card does not end flush with the bottom.
                item { Spacer(Modifier.height(16.dp)) }
            }
        }
    }

    // Delete confirmation dialog
    entryToDelete?.let { entry ->
        AlertDialog(
            onDismissRequest = { entryToDelete = null },
            title = { Text("删除日记") },
            text = { Text("确定要删除这篇日记吗？此操作不可撤销。") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.delete(entry.id)
                    entryToDelete = null
                }) { Text("删除", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { entryToDelete = null }) { Text("取消") }
            },
        )
    }
}

/**
 * Draws a single entry. The title, baby name chip, tags and photos each appear only when that
 * field is non-empty, so an entry with only mood, time and content shows just those rows.
 */
@Composable
private fun DiaryCard(e: DiaryEntryEntity, onPhotoClick: (List<String>, Int) -> Unit = { _, _ -> }) {
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(e.mood, fontSize = 28.sp)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(DateFormats.dayDescription(e.timestamp, false), color = appSecondaryTextColor(), fontSize = 12.sp)
                // The epoch milliseconds are placed in the device's default time zone before
                // formatting. The same timestamp therefore shows a different clock time on a
                // device set to another zone.
                Text(DateFormats.shortDateTimeFormatter.format(java.time.Instant.ofEpochMilli(e.timestamp).atZone(java.time.ZoneId.systemDefault())), color = appSecondaryTextColor(), fontSize = 10.sp)
            }
            // background comes before padding in the chain, so the pink tint also covers the
            // padded area around the name.
            if (e.babyName.isNotEmpty()) Text(e.babyName, color = appPink, fontSize = 11.sp,
                modifier = Modifier.background(appPink.copy(alpha = 0.1f), RoundedCornerShape(20.dp)).padding(horizontal = 10.dp, vertical = 4.dp))
        }
        if (e.title.isNotEmpty()) { Spacer(Modifier.height(8.dp)); Text(e.title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
        Spacer(Modifier.height(4.dp))
        // Long content is cut to five lines and ends with an ellipsis. The full text is not shown
        // anywhere on this card.
        Text(e.content, color = appSecondaryTextColor(), fontSize = 13.sp, maxLines = 5, overflow = TextOverflow.Ellipsis)
        if (e.tags.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = androidx.compose.ui.Alignment.Top,
            ) {
                for (tag in e.tags) {
                    // clip comes before background, so the tint follows the rounded shape. With
                    // the order reversed, the tint would fill square corners.
                    Text(tag, color = appPurple, fontSize = 11.sp,
                        modifier = Modifier.clip(RoundedCornerShape(20.dp)).background(appPurple.copy(alpha = 0.1f)).padding(horizontal = 10.dp, vertical = 4.dp))
                }
            }
        }
        if (e.photoPaths.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = androidx.compose.ui.Alignment.Top,
            ) {
                // Only the first four paths get thumbnails. take keeps the original order, so
                // photoIndex equals the photo's position in the full list. That is why it can be
                // passed straight to onPhotoClick with e.photoPaths.
                e.photoPaths.take(4).forEachIndexed { photoIndex, path ->
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { onPhotoClick(e.photoPaths, photoIndex) },
                        contentAlignment = androidx.compose.ui.Alignment.TopStart,
                    ) {
                        AsyncImage(
                            model = java.io.File(path),
                            contentDescription = "宝宝照片",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.size(64.dp),
                        )
                    }
                }
                // This tile appears only past four photos. For example, with 7 photos it shows
                // "+3" (7 − 4), and a click opens the viewer at index 4, the first photo without a
                // thumbnail.
                if (e.photoPaths.size > 4) {
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(appPink.copy(alpha = 0.1f))
                            .clickable { onPhotoClick(e.photoPaths, 4) },
                        contentAlignment = androidx.compose.ui.Alignment.Center,
                    ) {
                        Text("+${e.photoPaths.size - 4}", color = appPink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}
