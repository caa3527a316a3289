package com.youzan.mobile.privacypolicytool.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 隐私弹窗配置数据
 */
@Keep
class MultilanguageData  : Serializable {
    /**同意按钮文案**/
    @SerializedName("agree_button")
    var agreeButton:String = "同意协议"

    /**不同意退出按钮文案**/
    @SerializedName("disagree_exit")
    var disagreeExit:String =   "不同意并退出"

    /**再想想按钮文案**/
    @SerializedName("think_twice")
    var thinkTwice:String =    "再想想"

    /**退出按钮文案**/
    @SerializedName("exit")
    var exit: String =   "退出"

    /**
     * 隐私政策标题
     */
    @SerializedName("privacy_policy")
    var privacyPolicy:String = "隐私政策"

    /**
     * 用户协议标题
     */
    @SerializedName("user_agreement")
    var userAgreement:String = "用户协议"

    /**
     * 隐私设置文案
     */
    @SerializedName("privacy_setting")
    var  privacySetting : String =  "隐私设置"

    /**
     * 去设置按钮文案
     */
    @SerializedName("go_setting")
    var goSetting:String =  "去设置"

    /**
     * 已允许按钮文案
     */
    @SerializedName("authorized")
    var authorized: String =  "已允许"

    /**
     *  允许隐私权限描述文案
     */
    @SerializedName("authorize_access")
    var authorizeAccess:String =  "允许该权限"

    /**
     * 我知道了按钮文案
     */
    @SerializedName("gotcha")
    var gotcha: String =   "我知道了"

    /**隐私文案**/
    @SerializedName("privacy_list_title")
    var privacyListTitle: String = "隐私"

    /**欢迎语**/
    @SerializedName("welcome")
    var welcome: String = "欢迎使用AllValue"
    
    /**授权描述语**/
    @SerializedName("authorization_description")
    var authorizationDescription:String = "您需充分阅读并理解本政策的内容，若你同意，请点击下方按钮开始接受我们的服务。"

    /**不同意隐私政策的描述语**/
    @SerializedName("disagree_description")
    var disagreeDescription: String = "如您不同意隐私政策和用户协议，您将无法使用AllValue。"

    /**提示权限的描述语**/
    @SerializedName("authorization_table_description")
    var authorizationTableDescription:String = "AllValue在特定场景需要向您申请以下手机系统权限，请勿拒绝权限，否则将导致无法使用微商城App"

    /**隐私保护更新提示语**/
    @SerializedName("privacy_protection")
    var privacyProtection:String = "个人隐私保护更新提示"

    /**去设置页的button文案**/
    @SerializedName("go_app_setting_page")
    var goAppSettingPage:String = "暂不需要该权限，去设置"


    /**隐私政策和用户协议描述语**/
    @SerializedName("agreement_policy_tips")
    var agreementPolicyTips: String = "您可以阅读《隐私政策》和《用户协议》帮助你了解我们收集、使用、储存和共享个人信息的详细情况。"

    /**欢迎副标题**/
    @SerializedName("welcome_subtitle")
    var welcomeSubtitle: String = "一个软件解决所有开店问题"

    /**隐私政策的协议文案(HTML)**/
    @SerializedName("policy_description_html")
    var policyDescriptionHtml: String =  "<body style=\"font-size:14px;" +
            " color:#323233; line-height:26px;font-family:.SFUI-Regular;\"><p>谢谢选择示例微商城，你可以使用App的帐户注册、登录、商品管理、订单管理、客服等功能。请在使用前仔细阅读<a href=\"https://www.shopvendor.example/intro/rule/detail?alias=132atyi19&pageType=rules\">《隐私政策》</a>和<a href=\"https://www.shopvendor.example/intro/rule/detail?alias=4f234e2f&pageType=rules\">《用户协议》</a>条款，同意协议后开启我们的服务。</p><p>App使用期间需要连接数据网络或者WLAN网络，产生的流量费用请咨询当地运营商。微商城App所采集的信息将用于为你优化服务体验、控制业务风险、保障你的个人信息和资金安全。</p><p>为提供相应的服务，我们会申请获取你的系统权限。为匹配本地服务经理，我们会申请访问位置信息权限；为提供添加商品图片、修改头像、实名认证服务，我们会申请相机和相册的权限。在使用过程中，我们还会申请获取你的通知、蓝牙、语音权限等。</p><p>为方便你的查阅，可在新用户注册界面、登录App后“我的-设置-隐私政策”中查看完整版隐私政策内容。</p></body>\n";

    /**文件存储文案**/
    @SerializedName("files")
    var files: String = "存储权限"

    /**文件存储描述文案**/
    @SerializedName("files_access")
    var filesAccess: String = "允许AllValue读写手机存储"

    /**文件存储提示文案**/
    @SerializedName("files_why_request")
    var filesWhyRequest:String = "为什么要获取手机存储权限？"

    /**文件存储为什么要存储文案**/
    @SerializedName("files_access_description")
    var filesAccessDescription:String = "帮助你实现图片和文件的保存和读取，保证功能的正常使用" ;



    /**定位文案**/
    @SerializedName("location")
    var location: String = "位置信息权限"

    /**定位描述文案**/
    @SerializedName("location_access")
    var locationAccess: String = "允许AllValue访问位置信息"

    /**定位提示文案**/
    @SerializedName("location_why_request")
    var locationWhyRequest:String = "为什么要访问位置信息？？"

    /**定位为什么要定位文案**/
    @SerializedName("location_access_description")
    var locationAccessDescription:String = "方便你创建店铺时快速定位店铺所在的位置信息，优先为您推荐本地服务经理，同时寄送开店礼包资料"




    /**相机文案**/
    @SerializedName("camera")
    var camera: String = "相机权限"

    /**相机描述文案**/
    @SerializedName("camera_access")
    var cameraAccess: String = "允许AllValue使用相机"

    /**相机提示文案**/
    @SerializedName("camera_why_request")
    var cameraWhyRequest:String = "为什么要获取相机权限？"

    /**相机为什么要存储文案**/
    @SerializedName("camera_access_description")
    var cameraAccessDescription:String = "帮助你拍摄商品图片、扫描二维码，保证功能的正常使用" ;


    /**麦克风文案**/
    @SerializedName("microphone")
    var  microphone: String = "录音权限"

    /**麦克风描述文案**/
    @SerializedName("microphone_access")
    var microphoneAccess: String = "允许AllValue录音"

    /**麦克风提示文案**/
    @SerializedName("microphone_why_request")
    var microphoneWhyRequest:String =  "为什么要获取手机录音权限？"

    /**麦克风为什么要录音文案**/
    @SerializedName("microphone_access_description")
    var microphoneAccessDescription:String = "用于向客户发送语音消息";




    /**phoneState文案**/
    @SerializedName("phone_state")
    var phoneState:String = "获取手机号、IMEI、IMSI"

    /**phoneState描述文案**/
    @SerializedName("phone_state_access")
    var phoneStateAccess:String = "允许AllValue获取手机号、IMEI、IMSI"

    /**phoneState提示文案**/
    @SerializedName("phone_state_why_request")
    var phoneStateWhyRequest:String =  "为什么要获取手机号、IMEI、IMSI？"

    /**phoneState为什么要获取文案**/
    @SerializedName("phone_state_access_description")
    var phoneStateAccessDescription:String =  "帮助你接受消息推送、辅助提高帐号安全性" ;

    /**点击用户协议 去网页**/
    @SerializedName("user_agreement_url")
    var userAgreementUrl:String  = "https://www.shopvendor.example/intro/rule/detail?alias=4f234e2f&pageType=rules"

    /**点击隐私政策 去网页**/
    @SerializedName("privacy_policy_url")
    var  privacyPolicyUrl:String  =  "https://www.shopvendor.example/intro/rule/detail?alias=132atyi19&pageType=rules";


}
