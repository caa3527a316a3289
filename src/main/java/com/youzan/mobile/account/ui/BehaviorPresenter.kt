/*
 * Wraps the account and captcha network calls of a login screen as RxJava streams held in an
 * AndroidViewModel. getToken fetches a captcha ticket and stores it with its fetch time.
 * checkBehaviorData, checkSlidingCaptcha, getSlidingCaptchaData, loginByPassword and sendSms then
 * read that stored ticket through checkToken, and fail with SlideCaptchaTokenNullException if none
 * is held. The other login, register and verification calls go straight to NewAccountAPI without a
 * ticket. Most streams subscribe on the io scheduler, deliver on the main thread and turn non-ok
 * server replies into typed exceptions.
 */
package com.youzan.mobile.account.ui

import android.annotation.SuppressLint
import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.youzan.mobile.account.ZanAccount
import com.youzan.mobile.account.api.NewAccountAPI
import com.youzan.mobile.account.behavior.CommonSource
import com.youzan.mobile.account.behavior.LoginAndRegisterSource
import com.youzan.mobile.account.behavior.SmsSource
import com.youzan.mobile.account.behavior.ThirdLoginSource
import com.youzan.mobile.account.error.LoginErrorException
import com.youzan.mobile.account.error.PasswordErrorException
import com.youzan.mobile.account.error.SlideCaptchaCheckTimeoutException
import com.youzan.mobile.account.error.SlideCaptchaNetworkException
import com.youzan.mobile.account.error.SlideCaptchaTimeoutException
import com.youzan.mobile.account.error.SlideCaptchaTokenNullException
import com.youzan.mobile.account.error.SmsErrorException
import com.youzan.mobile.account.model.SignInModel
import com.youzan.mobile.account.model.captcha.SlidingRequestModel
import com.youzan.mobile.account.model.login.BaseAccountResult
import com.youzan.mobile.account.model.login.BehaviorVerificationData
import com.youzan.mobile.account.model.login.ChangePasswordResult
import com.youzan.mobile.account.model.login.LoginResult
import com.youzan.mobile.account.model.login.RegisterResult
import com.youzan.mobile.account.model.login.ThirdLoginResult
import com.youzan.mobile.account.remote.response.CaptchaObtainInfoResult
import com.youzan.mobile.account.remote.services.SlidingCaptchaService
import com.youzan.mobile.account.remote.services.SmsType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Built through create() so the Application reaches the constructor. token and tokenInitTime are
 * the only mutable state, shared by every ticket-checked call.
 */
class BehaviorPresenter(val app: Application) : AndroidViewModel(app) {

    /**
     * Looked up from ZanAccount once, when the view model is constructed; the captcha service
     * below is created from its passportRetrofit.
     */
    private val newAccountAPI = ZanAccount.services().getService(NewAccountAPI::class.java)

    private val captchaService = newAccountAPI.passportRetrofit
            .create(SlidingCaptchaService::class.java)

    /**
     * Passed as the type argument of checkCaptcha in checkSlidingCaptcha and of getCaptchaData.
     */
    private val CAPTCHA_TYPE = 1

    /**
     * Passed as the type argument of checkCaptcha in checkBehaviorData.
     */
    private val CLICK_TYPE = 2

    /**
     * Ticket from the last successful getToken; it is null until then and is never cleared in this
     * class.
     */
    private var token: String? = null

    /**
     * Wall-clock milliseconds at which token was stored; checkSlidingCaptcha measures the ticket's
     * age from it.
     */
    private var tokenInitTime = 0L

    private val gson: Gson = Gson()

    /**
     * 50,000 ms, the ticket age limit that checkSlidingCaptcha enforces.
     */
    private val FIFTY_SECONDS = 50 * 1000

    companion object {

        /**
         * The factory handles BehaviorPresenter and its subclasses reflectively and hands every
         * other class to the default factory.
         */
        fun create(app: Application) = object : ViewModelProviders.DefaultFactory(app) {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return if (BehaviorPresenter::class.java.isAssignableFrom(modelClass)) {
                    // Requires a public constructor taking exactly one Application; a subclass
                    // without one makes getConstructor throw NoSuchMethodException.
                    modelClass.getConstructor(Application::class.java).newInstance(app)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    super.create(modelClass) as T
                }
            }

        }

    }

    /**
     * Check ticket before doing something and pass ticket to doSth()
     */
    private fun <T> checkToken(
        doSth: (token: String) -> Observable<T>
    ): Observable<T> {
        // Runs doSth at once, at call time rather than at subscription, so the ticket must already
        // be stored when the caller builds the stream.
        return if (!TextUtils.isEmpty(token)) {
            // token is a mutable property, so Kotlin cannot smart-cast it after the emptiness
            // check; the elvis only satisfies the non-null parameter.
            doSth(token ?: "")
        } else {
            Observable.error(SlideCaptchaTokenNullException())
        }
    }

    fun checkBehaviorData(
        bizType: Int, data: BehaviorVerificationData,
        callback: CaptchaCallback? = null
    ): Observable<Boolean> {
        // Serialized and encrypted before the ticket check, so this work is done even when
        // checkToken then returns an error.
        val argument = gson.toJson(data)
        val requestData = newAccountAPI.cryptoUtil.encrypt(argument)
        return checkToken {
            captchaService.checkCaptcha(it, bizType, CLICK_TYPE, requestData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { response ->
                    if (!response.isSuccessful) {
                        // This map follows observeOn, so the callbacks run on the main thread.
                        // Each outcome calls exactly one of checkClickSuccess or checkClickFailed.
                        callback?.checkClickFailed()
                        throw SlideCaptchaNetworkException()
                    } else {
                        // 节点访问失败
                        if (response.body()?.nodeError() == true) {
                            callback?.checkClickFailed()
                            throw SlideCaptchaNetworkException()
                        }
                        // A missing body or data counts as failure: the null falls back to false,
                        // which calls checkClickFailed and emits false rather than an error.
                        val result = response.body()?.data?.success ?: false
                        if (result) {
                            callback?.checkClickSuccess()
                        } else {
                            callback?.checkClickFailed()
                        }
                        result
                    }
                }
        }
    }

    /**
     * 校验验证码的接口。
     * 以rxjava方式暴露出来, 方便用户灵活调用。
     */
    @SuppressLint("CheckResult")
    fun checkSlidingCaptcha(
        bizType: Int,
        slidingRequestModel: SlidingRequestModel
    ): Observable<Boolean> {

        // The lambda runs when checkSlidingCaptcha is called, so the age check happens then. With
        // a token stored at t=0, a call at 49,999 ms proceeds and a call at 50,000 ms yields
        // SlideCaptchaTimeoutException.
        return checkToken {
            // 判断ticket是否超时，50s内有token则可以验证
            return@checkToken if (System.currentTimeMillis() - tokenInitTime >= FIFTY_SECONDS) {
                Observable.error(SlideCaptchaTimeoutException())
            } else {
                val requestData = newAccountAPI.cryptoUtil.encrypt(
                    gson.toJson(slidingRequestModel)
                )
                // Here map comes before the scheduler operators, so the response is mapped on the
                // io thread. If the request emits nothing within 5 seconds, the stream switches to
                // SlideCaptchaCheckTimeoutException.
                captchaService.checkCaptcha(it, bizType, CAPTCHA_TYPE, requestData)
                    .map { response ->
                        if (!response.isSuccessful) {
                            throw SlideCaptchaNetworkException()
                        } else {
                            // 节点访问失败
                            if (response.body()?.nodeError() == true) {
                                throw SlideCaptchaNetworkException()
                            }
                            // A null body or null data emits false rather than an error.
                            response.body()?.data?.success ?: false
                        }
                    }
                    .timeout(5, TimeUnit.SECONDS, Observable.error(SlideCaptchaCheckTimeoutException())) // 超时
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
        }

    }

    /**
     * 获取验证码的接口。
     * 方便用户灵活调用。
     */
    fun getSlidingCaptchaData(): Observable<CaptchaObtainInfoResult> {
        return checkToken {
            captchaService.getCaptchaData(it, CAPTCHA_TYPE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { response ->
                    if (!response.ok()) {
                        // Non-ok replies become a plain RuntimeException carrying the server msg;
                        // ok replies emit realData().
                        throw RuntimeException("获取验证码数据失败, ${response.msg}")
                    }
                    response.realData()
                }
        }
    }

    fun getToken(bizType: Int): Observable<String> {
        // Needs no ticket, since it is what supplies one; let it emit before calling the
        // ticket-checked methods.
        return captchaService.fetchCaptchaToken(bizType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                if (!it.ok()) {
                    throw RuntimeException(it.msg)
                }
                it.data
            }
            .doOnNext { data ->
                // 存储ticket信息和token获取的时的时间。
                token = data
                // Set only when a fetch succeeds, on the main thread because doOnNext follows
                // observeOn. A new fetch overwrites the old ticket and restarts the 50 s window.
                tokenInitTime = System.currentTimeMillis()
            }
    }

    /**
     * 使用短信登录注册。
     */
    @SuppressLint("CheckResult")
    fun loginAndRegisterBySms(source: LoginAndRegisterSource): Observable<LoginResult> {
        // Delegates directly to NewAccountAPI with no ticket check, unlike loginByPassword and
        // sendSms.
        return newAccountAPI.loginAndRegisterBySms(source)
    }

    /**
     * 使用密码登录。
     */
    @SuppressLint("CheckResult")
    fun loginByPassword(source: CommonSource): Observable<LoginResult> {
        return checkToken {
            // getBaseArgument returns a mutable map; the password fields and the ticket are added
            // to it.
            val baseArgument = newAccountAPI.getBaseArgument(source)
            // passwordLevel and passwordLength are computed from the plain password, not the
            // encrypted one.
            baseArgument.putAll(mapOf(
                Pair(
                    "passwordLevel",
                    newAccountAPI.getPasswordLevel(source.passWord()).toString()
                ),
                Pair(
                    "password",
                    newAccountAPI.cryptoUtil.encrypt(source.passWord()) ?: source.passWord()
                ),
                Pair(
                    "passwordLength",
                    source.passWord().length.toString()
                ),
                Pair(
                    "fromSource",
                    source.source().toString()
                ),
                Pair(
                    "ticket",
                    it // 带上ticket
                )
            ))
            newAccountAPI.accountService.loginByPassword(baseArgument)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        // Non-ok replies are split by passwordError() into PasswordErrorException
                        // or LoginErrorException, both carrying the server code and msg.
                        if (!it.ok())
                            if (it.passwordError()) {
                                throw PasswordErrorException(it.code, it.msg)
                            } else {
                                throw LoginErrorException(it.code, it.msg)
                            }
                        it
                    }
                    .doOnNext { loginResult: LoginResult ->
                        // Saves the tokens as the other logins do (NewAccountAPI).
                        val signInModel = SignInModel()
                        // Reached only for ok replies, because failures throw in map above. It
                        // stores the carmen() tokens and the session id in the account store.
                        signInModel.accessToken = loginResult.carmen().accessToken
                        signInModel.expiresIn = loginResult.carmen().expiresIn
                        signInModel.refreshToken = loginResult.carmen().refreshToken
                        signInModel.sessionId = loginResult.data.sessionId
                        ZanAccount.services().accountStore().save(signInModel)
                    }
        }
    }

    /**
     * 使用短信登录。
     */
    @SuppressLint("CheckResult")
    fun loginBySms(source: CommonSource): Observable<LoginResult> {
        // Delegates directly, with no ticket check.
        return newAccountAPI.loginBySms(source)
    }

    /**
     * 使用第三方登录。
     */
    @SuppressLint("CheckResult")
    fun loginByThird(source: ThirdLoginSource): Observable<ThirdLoginResult> {
        // 无碰撞验证
        return newAccountAPI.loginByThird(source)
    }

    /**
     * 重写密码的实现
     */
    @SuppressLint("CheckResult")
    fun reWriteBySms(source: CommonSource): Observable<ChangePasswordResult> {
        // Delegates directly, with no ticket check.
        return newAccountAPI.reWriteBySms(source)
    }

    /**
     * 注册!
     */
    @SuppressLint("CheckResult")
    fun registerBySms(source: CommonSource): Observable<RegisterResult> {
        // Delegates directly, with no ticket check.
        return newAccountAPI.registerBySms(source)
    }

    /**
     * 发送短信!
     */
    fun sendSms(source: SmsSource): Observable<BaseAccountResult> {
        return checkToken {
            val baseArgument = newAccountAPI.getBaseArgument(source)
            // The stored ticket travels as a request argument.
            baseArgument.put("ticket", it)
            val smsType = source.getSmsType()
            // The else branch throws inside the lambda, which checkToken runs immediately, so an
            // unknown type throws from sendSms itself instead of arriving as an Observable error.
            val url = when (smsType) {
                // These four types share one path template with the type's string form inserted;
                // SMS_TYPE_SECURITY uses a fixed path.
                SmsType.SMS_TYPE_LOGIN, SmsType.SMS_TYPE_LOGIN_AND_REGISTER, SmsType.SMS_TYPE_REGISTER, SmsType.SMS_TYPE_REWRITE -> "api/${source.getSmsType()}/native/send-sms.json"
                SmsType.SMS_TYPE_SECURITY -> "api/auth/security/native/send-sms.json"
                else -> throw IllegalArgumentException("unknown sms type")
            }
            return@checkToken newAccountAPI.accountService.sendSms(
                    url,
                    baseArgument
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { response ->
                        if (!response.ok()) {
                            // Non-ok replies carry the server code and msg into SmsErrorException;
                            // ok replies are emitted unchanged.
                            throw SmsErrorException(response.code, response.msg)
                        }
                        response

                    }

        }
    }

    /**
     * 通过短信验证!
     */
    @SuppressLint("CheckResult")
    fun verifyBySms(source: CommonSource): Observable<BaseAccountResult> {
        // Delegates directly, with no ticket check.
        return newAccountAPI.verifyBySms(source)
    }

}
