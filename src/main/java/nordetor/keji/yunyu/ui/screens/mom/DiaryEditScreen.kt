/*
 * A Compose screen for writing one diary entry: mood, title, body text, photos and tags, all held
 * in DiaryViewModel and re-read on each recomposition. Photos arrive from the gallery picker or
 * the camera, are copied by PhotoStorage.copyToInternal, and are added to the view model only when
 * that copy returns a path. Leaving through the top bar or the system back calls
 * cleanupUnsavedPhotos before onBack. Saving goes through viewModel.save with onBack as its
 * completion. The camera path needs the target uri stored before launch, because the result
 * callback reads it back.
 */
package nordetor.keji.yunyu.ui.screens.mom

import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.manager.PhotoStorage
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.appGreen
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appPink
import nordetor.keji.yunyu.ui.theme.appPurple
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor
import nordetor.keji.yunyu.ui.theme.gradientBreastfeed
import java.io.File
import java.util.UUID

/**
 * onPhotoClick receives the current photo path list and the tapped index, and defaults to doing
 * nothing; the view model is the scoped instance from viewModel() unless a caller passes one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiaryEditScreen(
    onBack: () -> Unit,
    onPhotoClick: (List<String>, Int) -> Unit = { _, _ -> },
    viewModel: DiaryViewModel = viewModel(),
) {
    val context = LocalContext.current
    // Only the add-photo tile sets this to true; dismissing the sheet or picking either option
    // sets it back to false.
    var showSheet by remember { mutableStateOf(false) }
    // Holds the uri handed to the camera between launch and result, since the TakePicture callback
    // does not receive it; saved so that it outlives the activity being recreated meanwhile.
    var cameraUri by rememberSaveable { mutableStateOf<Uri?>(null) }

    // Lets the user pick at most 9 images at once; a cancelled picker yields an empty list, so
    // nothing is added. Each uri is copied on its own, and one that copies to null is skipped
    // without affecting the rest.
    val galleryLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(9),
    ) { uris: List<Uri> ->
        uris.forEach { uri ->
            PhotoStorage.copyToInternal(context, uri)?.let { viewModel.addPhoto(it) }
        }
    }

    // TakePicture reports only whether the capture succeeded, so the photo is found through
    // cameraUri.
    val cameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture(),
    ) { success ->
        if (success) {
            // If cameraUri was never set, a success result adds nothing.
            cameraUri?.let { uri ->
                PhotoStorage.copyToInternal(context, uri)?.let { viewModel.addPhoto(it) }
            }
        }
        // Runs on success and on cancel alike, so the file in the cache is removed once its
        // contents have been copied or were never taken; any exception from the delete is
        // swallowed by runCatching.
        runCatching { cameraUri?.let { context.contentResolver.delete(it, null, null) } }
        // Cleared so a later result cannot reuse a stale uri.
        cameraUri = null
    }

    // Leaving without saving deletes the photos already copied for this entry.
    val leave = { viewModel.cleanupUnsavedPhotos(); onBack() }
    // System back goes through the same leave lambda as the top bar's back action.
    BackHandler(onBack = leave)
    SubScreenScaffold(
        "写日记", leave, {
        // onBack is passed here rather than leave, so a saved entry does not go through
        // cleanupUnsavedPhotos.
        TextButton(
            onClick = { viewModel.save { onBack() } },
            enabled = viewModel.canSave(),
        ) {
            // The label is greyed out with the same canSave() check that disables the button.
            Text("保存", color = if (viewModel.canSave()) appPink else appSecondaryTextColor())
        }
    }) {
        Spacer(Modifier.height(8.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_smile), appOrange, "今天的心情")
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The chosen emoji gets an orange tint. Tapping an emoji only assigns mood, so
                // tapping the selected one again keeps it selected, and there is no way to clear
                // the mood.
                viewModel.moodOptions.forEach { emoji ->
                    Box(
                        modifier = Modifier.height(52.dp).clip(RoundedCornerShape(12.dp))
                            .background(
                                if (viewModel.mood == emoji) SolidColor(appOrange.copy(alpha = 0.2f))
                                else SolidColor(Color.Gray.copy(alpha = 0.1f))
                            ).pressScale { viewModel.mood = emoji }.padding(horizontal = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) { Text(emoji, fontSize = 34.sp) }
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_type), appPurple, "标题")
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = viewModel.title,
                onValueChange = { viewModel.title = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("给日记起个标题") },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = appPurple),
            )
        }

        Spacer(Modifier.height(16.dp))

        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_book), appGreen, "内容")
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = viewModel.content,
                onValueChange = { viewModel.content = it },
                modifier = Modifier.fillMaxWidth().height(120.dp),
                placeholder = { Text("写下今天的故事...") },
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = appGreen),
            )
        }

        Spacer(Modifier.height(16.dp))

        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_image_plus), appPurple, "宝宝照片")
            Spacer(Modifier.height(12.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val paths = viewModel.photoPaths
                // One thumbnail per entry in photoPaths. The click handler reads
                // viewModel.photoPaths again when tapped, so the viewer gets the list as it is at
                // that moment, together with this item's index.
                items(paths.size, DiaryEditScreenItemKey({ _, path -> path }, paths), DiaryEditScreenItemType(paths)) { index ->
                    val path = paths[index]
                    PhotoThumbnail(
                        path = path,
                        size = 80.dp,
                        onClick = { onPhotoClick(viewModel.photoPaths, index) },
                        onDelete = { viewModel.removePhoto(path) },
                    )
                }
                // The add tile always comes last in the row, after every thumbnail, and opening
                // the sheet is all it does.
                item {
                    Box(
                        modifier = Modifier
                            .size(80.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.Gray.copy(alpha = 0.08f))
                            .clickable { showSheet = true },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(painterResource(R.drawable.ic_l_image_plus), "添加照片", Modifier.size(28.dp), appSecondaryTextColor())
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_smile), appPurple, "添加标签")
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Tapping a tag calls toggleTag. A tag in selectedTags is drawn with white text on
                // the breastfeed gradient, and any other tag in the normal text colour on a faint
                // grey.
                viewModel.tagOptions.forEach { tag ->
                    Text(
                        text = tag,
                        fontSize = 12.sp,
                        color = if (tag in viewModel.selectedTags) Color.White else appTextColor(),
                        modifier = Modifier
                            .clip(RoundedCornerShape(20.dp))
                            .background(
                                if (tag in viewModel.selectedTags) Brush.horizontalGradient(gradientBreastfeed)
                                else SolidColor(Color.Gray.copy(alpha = 0.08f))
                            )
                            .pressScale { viewModel.toggleTag(tag) }
                            .padding(14.dp, 8.dp),
                    )
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        // A second save action at the bottom, with the same enabled rule and the same completion
        // as the top bar button.
        GradientButton(text = "保存", colors = gradientBreastfeed, enabled = viewModel.canSave()) {
            viewModel.save { onBack() }
        }
    }

    if (showSheet) {
        ModalBottomSheet(onDismissRequest = { showSheet = false }) {
            // The sheet lists the two photo sources, gallery and camera.
            Column(modifier = Modifier.padding(16.dp, 0.dp).padding(bottom = 32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("添加照片", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(14.dp))
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                        .background(Color.Gray.copy(alpha = 0.05f)).pressScale {
                        // The sheet is closed before the picker launches, so it is already
                        // dismissed when the result comes back.
                        showSheet = false
                        // The ImageOnly request restricts the picker to images, within the limit
                        // of 9 set on the launcher.
                        galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    }.padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
                ) {
                    Icon(painterResource(R.drawable.ic_l_images), null, Modifier.size(20.dp), appPurple)
                    Spacer(Modifier.width(10.dp))
                    Text("从相册选择", fontSize = 15.sp, fontWeight = FontWeight.Medium)
                }
                Spacer(Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                        .background(Color.Gray.copy(alpha = 0.05f)).pressScale {
                        showSheet = false
                        // launchCamera stores the new uri into cameraUri through this lambda
                        // before it starts the camera.
                        launchCamera(context, cameraLauncher) { cameraUri = it }
                    }.padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
                ) {
                    Icon(painterResource(R.drawable.ic_l_camera), null, Modifier.size(20.dp), appPink)
                    Spacer(Modifier.width(10.dp))
                    Text("拍照", fontSize = 15.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
    }
}

/**
 * Each call makes a uniquely named jpg path in the app cache, for example camera_<random
 * UUID>.jpg, so two captures never share a file. The path is exposed through a FileProvider uri
 * under the package name plus .fileprovider, which must match a provider declared by the app, or
 * getUriForFile throws. setUri runs before launch, so the result callback can find the uri.
 */
private fun launchCamera(context: Context, launcher: ManagedActivityResultLauncher<Uri, Boolean>, setUri: (Uri) -> Unit) {
    val file = File(context.cacheDir, "camera_${UUID.randomUUID()}.jpg")
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    setUri(uri)
    launcher.launch(uri)
}
