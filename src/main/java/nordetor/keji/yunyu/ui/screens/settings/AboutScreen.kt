/*
 * Renders a fixed about-and-privacy page: a title block with the build's version name, a run of
 * titled text sections and a footer, all in one scrolling column inside SubScreenScaffold. Each
 * section comes from the private Section helper, which emits a bold title and one Text per body
 * line straight into that column. The order of the calls below is therefore the order on screen,
 * and nothing here reads or changes state besides the remembered scroll position.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import nordetor.keji.yunyu.BuildConfig
import nordetor.keji.yunyu.ui.components.SubScreenScaffold

/**
 * onBack is passed unchanged to the scaffold, which owns the back action; this screen has no state
 * of its own.
 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    SubScreenScaffold(title = "关于与隐私", onBack = onBack, scrollable = false) {
        // This column scrolls itself, so the scaffold's does not. The inner 20.dp padding sits
        // inside the scroll and moves with the content.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(20.dp)
        ) {
            // The heading, slogan, quote, author note, disclaimer and footer come from
            // WelcomeScreenText, so changing those constants changes this page as well.
            Text(
                text = WelcomeScreenText.ABOUT_IDENTITY,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.height(4.dp))
            // VERSION_NAME is the build-generated constant, so the shown version always matches
            // the installed build.
            Text(
                text = "版本 ${BuildConfig.VERSION_NAME}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // This gap matches the trailing gap that Section adds, so the top block and every
            // section are spaced the same.
            Spacer(Modifier.height(16.dp))

            // The first argument is the title; every later argument becomes its own paragraph, in
            // the order given.
            Section(
                "关于《孕育记》",
                "\u300A孕育记\u300B是一款记录宝宝成长的妈妈手册：",
                "记录与回放：宫缩 / 孕检 / 成长 / 用药 / 疫苗 / 医院与联系人等日常单据。",
                "入院预案：给出易懂的“9 条入院规则”，帮助判断何时提前打表、何时等待（见「入院诊断」）。",
                "陪伴关怀：敲门 + 砸核桃的可爱机制 + 表情包互动 + 二胎加油打气（见「陪伴关怀」）。",
                "智能报告：30–50 页 PDF，以及单类 Markdown 深化建议，方便就诊或育儿交流。"
            )

            // Literal lines and shared constants can be mixed freely, since Section only sees a
            // list of strings.
            Section(
                "甜甜圈",
                "云予 AI 的形象叫「甜甜圈」。它不是分析工具，而是一个始终在身边的情绪陪伴的 APP。配色灵感采自孕晚期至新生儿睡眠期的柔和底色，意在温暖、治愈。口号：",
                WelcomeScreenText.ABOUT_SLOGAN,
                WelcomeScreenText.ABOUT_QUOTE,
                WelcomeScreenText.ABOUT_AUTHOR_NOTE
            )

            Section(
                "数据存储",
                "· 记录、孕检、病历、生长发育数据默认保存在本机（Room / SharedPreferences）。",
                "· BYOK 提供商的 API Key 通过 Android Keystore 硬件加密存放在本机；使用 \"preserve\" 时存储空字符串，占位字符串仅用于 UI 遮罩。",
                "· 卸载应用或清除应用数据后，本地数据会一并清除；备份仅通过系统 Android Backup Framework 进行。"
            )

            Section(
                "第三方服务",
                "· 默认通道「阿青的API」由服务端代为调用上游 AI 提供商，用户不需要配置自己的 API Key。",
                "· BYOK 模式下，你的 AI 请求由你填写的提供商（OpenAI / Claude / Gemini 等）与你的 Key 直接计费与响应。请自行阅读对应提供商的服务条款。",
                "· 联网请求仅用于 AI 通道与更新检查，不上传任何个人记录、就诊信息或成长数据。"
            )

            Section(
                "允许的数据流向",
                "以下内容可能经「阿青的API」或 BYOK 提供商进行处理（仅当前次 AI 调用期间）：",
                "· 入院诊断对话中你输入的文本",
                "· 育儿周报 / 月报 / 就诊前整理的脱敏时间线摘要（日期、时间、单类数值/文本、维度、关键词标签），不带原始日志正文",
                "· 甜甜圈对话与表情包推荐请求中，已脱敏的标签与关键词"
            )

            Section(
                "禁止收集的数据",
                "以下内容绝不会被收集、上传、同步或用于任何形式的追踪：",
                "· 日志正文、宝宝姓名、就医原文、照片、位置、设备 ID 等",
                "· 任何第三方广告 SDK、分析 SDK、崩溃上报或用户行为收集服务"
            )

            Section(
                "已知限制",
                "· 若开启了 Android 系统自带的云备份，其可能在传输中处理本地数据，由 Google 方进行端到端加密，本 App 无法控制。",
                "· 卸载应用即可完全清除所有本地数据与密钥。"
            )

            Section(
                "敏感信息识别",
                "你在培训、周报、就诊整理、智能报告等输出中涉及的信息不宜过多，请留意是否有不宜与未成年分享的内容（如复杂情绪、过往伤痛、他人私隐等）。设置里可以自主添加敏感词，帮助自己判断是否需要图片隐藏，避免无意中被宝宝或外人看到。"
            )

            Section(
                "免责声明",
                WelcomeScreenText.ABOUT_DISCLAIMER,
                "所有导出报告、情绪陪伴、入院诊断与智能履历仅为个人健康记录工具与情绪陪伴，不构成任何诊断、治疗、药物建议或法律责任。",
                "育儿不是生产和医学事件，不需要对生死做出判断，故不提供任何建议，云予 AI、宫缩记录器不属于医疗器械，也不能替代医生。"
            )

            Section(
                "联系方式",
                "反馈与建议：",
                "客服 QQ / 微信：example_user",
                "邮箱：support@mail.example",
                "温馨提示：本 QQ 号是非官方、爱好导向的联系渠道；若有产品 / 合作 / 隐私相关的事项，请优先通过上述邮箱或 QQ 群联系。"
            )

            Section(
                "开源声明",
                "本软件包含可自由使用的开源代码：“甜甜圈”云予 AI 的个性、在 2026 年由王明以清华大学出版社授权，林晓接受甜甜圈的智能概念委托实现且完整保留原有版权，讯飞自研的【IFLYTEK YUNYU AI】样式及逻辑，不可随意使用，否则须承担法律责任"
            )

            Section(
                "班表资源",
                "班表页面中展示的上班表，由网友“\u00A0\u00A0青禾_小满\u00A0\u00A0”转换自用于分享的图片，仅展示在App内以方便用户使用。提取码：aaaa，具体操作可见班表视频教程"
            )

            // The license notice is passed one line per argument so its original line breaks
            // survive; the empty strings keep its blank lines.
            Section(
                "Apache License v2.0",
                "Copyright 2026 林晓.",
                "Licensed under the Apache License, Version 2.0 (the \"License\");",
                "you may not use this file except in compliance with the License.",
                "You may obtain a copy of the License at",
                "",
                "    *      http://www.apache.org/licenses/LICENSE-2.0",
                "",
                "Unless required by applicable law or agreed to in writing, software",
                "distributed under the License is distributed as an \"AS IS\" BASIS,",
                "WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.",
                "See the License for the specific language governing permissions and",
                "limitations under the License."
            )

            // A wider gap than between sections sets the footer apart, and it sits below the last
            // section's own 16.dp spacer.
            Spacer(Modifier.height(24.dp))
            Text(
                text = WelcomeScreenText.ABOUT_FOOTER,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * A bold title over its lines, one Text per line; an empty line leaves a blank row.
 */
@Composable
private fun Section(title: String, vararg lines: String) {
    // Section has no layout container of its own, so its title, body lines and spacers are placed
    // by the caller's Column; called elsewhere, the spacers would no longer separate rows
    // vertically.
    Text(text = title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(6.dp))
    // With no lines given, only the title and the two spacers are drawn.
    lines.forEach { Text(text = it, style = MaterialTheme.typography.bodyMedium) }
    // This trailing gap is what separates one section from the next.
    Spacer(Modifier.height(16.dp))
}
