/*
 * Shows the stored baby profiles as a list, or an empty-state prompt when there are none.
 * BabyProfileScreen collects the view model's babies state and picks a branch from it. Both the
 * top-bar plus icon and the empty-state button call onAdd. Each list row can be swiped from end to
 * start to call viewModel.delete, and tapping a row sends that profile's id to onEdit.
 * BabyProfileRow draws one card with an initial-letter avatar, age text, an optional formula brand
 * and a recommended amount.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import nordetor.keji.yunyu.data.model.ageDescription
import nordetor.keji.yunyu.data.model.recommendedAmount
import nordetor.keji.yunyu.ui.components.EmptyState
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.appCyan
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appPink
import nordetor.keji.yunyu.ui.theme.appRed
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.cardBackgroundColor
import nordetor.keji.yunyu.ui.theme.gradientBaby

@Composable
fun BabyProfileScreen(
    onBack: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (String) -> Unit,
    viewModel: BabyProfileViewModel = viewModel(),
) {
    // collectAsState recomposes the screen each time the view model publishes a new list, so adds
    // and deletes show up here without any extra refresh call.
    val babies by viewModel.babies.collectAsState()
    // The content below is a LazyColumn that scrolls on its own, so the scaffold is told not to
    // scroll.
    SubScreenScaffold(
        title = "宝宝档案",
        onBack = onBack,
        actions = {
            IconButton(onClick = onAdd) { Icon(painterResource(R.drawable.ic_l_plus), contentDescription = null, tint = appPink) }
        },
        scrollable = false,
    ) {
        // The check reads the current list on every recomposition, so deleting the last profile by
        // swipe switches the screen back to the empty prompt.
        if (babies.isEmpty()) {
            Column(modifier = Modifier.fillMaxSize().padding(top = 60.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                EmptyState(icon = painterResource(R.drawable.ic_l_baby), iconColor = appPink, title = "还没有宝宝档案", subtitle = "添加宝宝信息，获取个性化推荐")
                Spacer(modifier = Modifier.height(16.dp))
                GradientButton(
                    text = "添加宝宝",
                    colors = gradientBaby,
                    modifier = Modifier.padding(horizontal = 40.dp),
                    icon = painterResource(R.drawable.ic_l_circle_plus),
                    onClick = onAdd,
                )
            }
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keying by id ties each row's remembered swipe state to its profile, so removing
                // one profile does not move a half-swiped state onto its neighbour. Ids must be
                // unique, because lazy lists reject duplicate keys.
                items(items = babies, key = { it.id }) { baby ->
                    val dismissState = rememberSwipeToDismissBoxState()
                    // Swiping a row away deletes that baby profile.
                    SwipeToDismissBox(
                        state = dismissState,
                        backgroundContent = {
                            Box(
                                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(16.dp)).background(appRed).padding(end = 20.dp),
                                contentAlignment = Alignment.CenterEnd,
                            ) { Icon(painterResource(R.drawable.ic_l_trash2), contentDescription = null, tint = Color.White) }
                        },
                        enableDismissFromStartToEnd = false,
                        onDismiss = { viewModel.delete(baby) },
                    ) {
                        // Only the id is handed upward, so the edit screen has to look up the
                        // profile itself.
                        BabyProfileRow(baby = baby, onClick = { onEdit(baby.id) })
                    }
                }
                // This extra item is not a profile. It leaves 24dp of space after the last card.
                item { Spacer(modifier = Modifier.height(24.dp)) }
            }
        }
    }
}

@Composable
private fun BabyProfileRow(baby: BabyProfileEntity, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(cardBackgroundColor())
            .pressScale(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(50.dp).background(brush = Brush.horizontalGradient(gradientBaby), shape = CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // take(1) yields the first character. An empty name gives an empty string, which
            // leaves the avatar as a plain gradient circle instead of failing.
            Text(text = baby.name.take(1), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the text column all width not used by the avatar and chevron, which
        // keeps the chevron at the right edge for both short and long names.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = baby.name, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(text = baby.ageDescription(), color = appSecondaryTextColor(), fontSize = 12.sp)
            // The brand line and its droplet icon appear only when a brand is set, so cards
            // without one are a line shorter.
            if (baby.formulaBrand.isNotEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(painter = painterResource(R.drawable.ic_l_droplets), contentDescription = null, modifier = Modifier.size(12.dp), tint = appCyan)
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = baby.formulaBrand, color = appCyan, fontSize = 12.sp)
                }
            }
            // toInt() drops the fraction rather than rounding. For example, a recommended 125.8 is
            // shown as "推荐 125ml".
            Text(text = "推荐 ${baby.recommendedAmount().toInt()}ml", color = appOrange, fontSize = 11.sp)
        }
        Icon(painter = painterResource(R.drawable.ic_l_chevron_right), contentDescription = null, modifier = Modifier.size(20.dp), tint = appSecondaryTextColor())
    }
}
