/*
 * Declares the app server's HTTP calls as a Retrofit interface. Retrofit builds the implementation
 * and resolves each relative path against the base URL of the Retrofit instance that creates it.
 * Each call returns an RxJava Single, except changePassWord, which returns an Observable, and the
 * request runs only once the result is subscribed. Most payloads are typed as
 * PeiPeiResourceApiResponse of the data type, while nearby_moments is typed directly as
 * OtherMoment. FormUrlEncoded POSTs put Field and FieldMap values in the body and Query and Path
 * values in the URL, so one request can carry both, as the mention lists do.
 */
package privilin.com.peipei.network

import io.reactivex.Observable
import io.reactivex.Single

import java.util.ArrayList

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import privilin.com.peipei.model.NormalDataBean
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.abuse.AbuseType
import privilin.com.peipei.model.albums.AddAlbumResponse
import privilin.com.peipei.model.blacklist.BlackListData
import privilin.com.peipei.model.bonus.DailyBonus
import privilin.com.peipei.model.chat.CanMessage
import privilin.com.peipei.model.comment.Comments
import privilin.com.peipei.model.comment.DataX
import privilin.com.peipei.model.contact.ContactBean
import privilin.com.peipei.model.coverAuth
import privilin.com.peipei.model.followers.FollwersData
import privilin.com.peipei.model.followingData.FollowingData
import privilin.com.peipei.model.game.GameCard
import privilin.com.peipei.model.game.Games
import privilin.com.peipei.model.game.HomeGameCard
import privilin.com.peipei.model.game.Platforms
import privilin.com.peipei.model.gift.GiftList
import privilin.com.peipei.model.gift.Gifts
import privilin.com.peipei.model.gift.SendGiftResponse
import privilin.com.peipei.model.home.HomeSearchData
import privilin.com.peipei.model.message.LastReads
import privilin.com.peipei.model.message.SystemMessage
import privilin.com.peipei.model.notification.MatchNotfication
import privilin.com.peipei.model.notification.NotificationComment
import privilin.com.peipei.model.oss.OSSContent
import privilin.com.peipei.model.pay.AliPayParams
import privilin.com.peipei.model.permission.Permission
import privilin.com.peipei.model.profile.Albums
import privilin.com.peipei.model.profile.Profile
import privilin.com.peipei.model.profile.tag
import privilin.com.peipei.model.ranks.ReputationRank
import privilin.com.peipei.model.reputation.ReputationBean
import privilin.com.peipei.model.rewards.ShareRewards
import privilin.com.peipei.model.search.SearchMatchBean
import privilin.com.peipei.model.search.SearchUserBean
import privilin.com.peipei.model.search.SearchVideoBean
import privilin.com.peipei.model.star.star
import privilin.com.peipei.model.verification.VerificationInfo
import privilin.com.peipei.model.video.BookmarkVideo
import privilin.com.peipei.model.video.Data
import privilin.com.peipei.model.video.HomeVideoBean
import privilin.com.peipei.model.video.VideoInfo
import privilin.com.peipei.model.video.VideoProfileBean
import privilin.com.peipei.model.video.VideoUrlInfo
import privilin.com.peipei.model.video.VodAuth
import privilin.com.peipei.model.videoAuth
import privilin.com.peipei.model.wallet.Deposit
import privilin.com.peipei.model.wallet.DepositListData
import privilin.com.peipei.model.wallet.MomentBean
import privilin.com.peipei.model.wallet.MomentDatas
import privilin.com.peipei.model.wallet.OtherMoment
import privilin.com.peipei.model.wallet.OtherMomentBean
import privilin.com.peipei.model.wallet.WalletBean
import privilin.com.peipei.model.wallet.Withdraw
import privilin.com.peipei.model.withdraw.SaveWithdrawData

/** Wildcard-free parameter types: Retrofit rejects Map<String, ?>, which Map<String, Any> would become. */
@JvmSuppressWildcards
interface PeipeiAuthApi {

    /**
     * 绑定第三方账号
     */
    @GET("user_socialite/bind?")
    fun bindSocialite(@Query("type") type: String,
                      @Query("uid") uid: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 修改用户基本资料
     */
    @FormUrlEncoded
    @POST("user_profile")
    fun changeProfile(
            @FieldMap map: Map<String, String>
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 忘记密码功能页面
     */
    @FormUrlEncoded
    @POST("forgot_password")
    fun forgotPassword(
            @Field("phone") phone: String,
            @Field("password") password: String,
            @Field("code") code: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 修改密码功能页面
     */
    @FormUrlEncoded
    @POST("change_password")
    fun changePassWord(
            @Field("old_password") old_password: String,
            @Field("new_password") new_password: String
    ): Observable<PeiPeiResourceApiResponse<Any>>

    /**
     * 修改新手机号码
     */
    @FormUrlEncoded
    @POST("change_phone")
    fun changePhone(
            @Field("phone") phone: String,
            @Field("code") code: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 删除用户账户
     */
    @DELETE("users/my")
    fun deleteUser(
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 获取视频的评论
     */
    @GET("videos/{videoId}/comments")
    fun getVideoComments(
            @Path("videoId") videoId: String,
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<Comments>>

    /**
     * 获取我的档案
     */
    @GET("users/my/profile")
    fun getMyProfile(
    ): Single<PeiPeiResourceApiResponse<Profile>>

    /**
     * 获取别人的用户档案
     */
    @GET("users/{userId}/profile")
    fun getUserProfile(
            @Path("userId") userId: String
    ): Single<PeiPeiResourceApiResponse<Profile>>

    /**
     * 获取用户协议条款
     */
    @GET("agreements/user")
    fun getAgreements(
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 点赞某个视频
     */
    @POST("videos/{videoId}/toggle_like")
    fun postStarVideo(
            @Path("videoId") videoId: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 提交认证
     */
    @FormUrlEncoded
    @POST("user_verification/")
    fun postPhoneVerification(
            @Field("type") type: String,
            @Field("number") number: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 获取最近的认证信息
     */
    @GET("user_verification/latest")
    fun getVerificationInfo(
    ): Single<PeiPeiResourceApiResponse<VerificationInfo>>

    /**
     * 获取认证类型
     */
    @GET("user_verification/types")
    fun getVerificationType(
    ): Single<PeiPeiResourceApiResponse<List<String>>>

    /**
     * 获取充值的金额
     */
    @GET("payment/deposit_amount_list ")
    fun getDepositList(
    ): Single<PeiPeiResourceApiResponse<List<DepositListData>>>

    /**
     * 获取微信充值参数
     */
    @FormUrlEncoded
    @POST("wepay/notify")
    fun getWePayParams(
            @Field("id") transactionId: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 获取当日的分享赏金规则
     */
    @GET("users/my/affiliate_status")
    fun getShareRewardRules(
    ): Single<PeiPeiResourceApiResponse<ShareRewards>>

    /**
     * 针对某个视频评论的回复
     */
    @FormUrlEncoded
    @POST("comments")
    fun postComment(
            @Field("commentable_id") video_id: String,
            @Field("content") content: String,
            @Field("parent_comment_id") parent_comment_id: String,
            @Field("reply_user_id") reply_user_id: String,
            @Query("ated_user_ids[]") atedUserIds: ArrayList<String>?
    ): Single<PeiPeiResourceApiResponse<privilin.com.peipei.model.comment.Data>>

    /**
     * Posts a reply to the same comments endpoint as postComment and returns the same comment Data
     * type, but sends the mentioned users as one ated_user_ids form field in the body instead of
     * repeated ated_user_ids[] query parameters. The string is form-encoded as given, so its
     * format is left to the caller. Because the parameter is a non-null String, the field is
     * always sent. postComment with a null list sends no mention parameter at all. Example:
     * postComment with ["3", "7"] adds ated_user_ids[] twice to the URL, once per element, while
     * this call sends a single ated_user_ids value in the body.
     */
    @FormUrlEncoded
    @POST("comments")
    fun postCommentWithAt(
            @Field("commentable_id") video_id: String,
            @Field("content") content: String,
            @Field("parent_comment_id") parent_comment_id: String,
            @Field("reply_user_id") reply_user_id: String,
            @Field("ated_user_ids") ated_user_ids: String
    ): Single<PeiPeiResourceApiResponse<privilin.com.peipei.model.comment.Data>>

    /**
     * 针对视频评论回复的子回复
     */
    @FormUrlEncoded
    @POST("comments")
    fun postSubComment(
            @Field("commentable_id") video_id: String,
            @Field("content") content: String,
            @Field("parent_comment_id") parent_comment_id: String,
            @Field("reply_user_id") reply_user_id: String,
            @Query("ated_user_ids[]") atedUserIds: ArrayList<String>?
    ): Single<PeiPeiResourceApiResponse<DataX>>
    /**
     * 获取我的动态
     */
    @GET("users/my/moments")
    fun getMyMoments(
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<MomentDatas>>

    /**
     * 点赞某条评论
     */
    @POST("comments/{commentable_id}/toggle_like")
    fun postStarComment(
            @Path("commentable_id") commentId: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 获取某条动态评论的子评论
     */
    @GET("moment_comments/{commentable_id}/children")
    fun getMomentChildComment(
            @Path("commentable_id") commentId: String,
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<NormalDataBean<List<DataX>>>>


    /**
     * 获取钱包的信息
     */
    @GET("users/my/wallet")
    fun getWalletInfo(
    ): Single<PeiPeiResourceApiResponse<WalletBean>>

    /**
     * 获取动态列表
     */
    @GET("moments")
    fun getMoments(
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<OtherMoment>>

    /**
     * 获取动态详情
     */
    @GET("moments")
    fun getMomentsDetail(
            @Query("id") page: Int
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 点赞某个动态
     */
    @POST("moments/{id}/toggle_like")
    fun postStarMoments(
            @Path("id") id: String
    ): Single<PeiPeiResourceApiResponse<Any>>


    /**
     * 获取某个动态的评论
     */
    @GET("moments/{momentid}/comments")
    fun getMomentComments(@Path("momentid") momentId: String,
                          @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<Comments>>

    /**
     * 删除某个动态的评论
     */
    @DELETE("moment_comments/{commentable_id}")
    fun deleteMomentComment(
            @Path("commentable_id") commentId: String
    ): Single<PeiPeiResourceApiResponse<Any>>
    /**
     * 删除某个视频的评论
     */
    @DELETE("comments/{commentable_id}")
    fun deleteComment(
            @Path("commentable_id") commentId: String
    ): Single<PeiPeiResourceApiResponse<Any>>
    /**
     * 针对动态的评论的回复
     */
    @FormUrlEncoded
    @POST("moment_comments")
    fun postMomentsComment(
            @Field("commentable_id") video_id: String,
            @Field("content") content: String,
            @Field("parent_comment_id") parent_comment_id: String,
            @Field("reply_user_id") reply_user_id: String,
            @Query("ated_user_ids[]") atedUserIds: ArrayList<String>?
    ): Single<PeiPeiResourceApiResponse<privilin.com.peipei.model.comment.Data>>
    /**
     * Sends the mentioned users in two places. The single ated_user_ids value goes in the form
     * body, and the optional list goes as repeated ated_user_ids[] query parameters in the URL.
     * When atedUserIds is null, only the body field is sent. When it is non-null, both forms reach the
     * server in the same request, so they should describe the same users. Like the other comment
     * posts, it returns the comment Data type.
     */
    @FormUrlEncoded
    @POST("moment_comments")
    fun postMomentsCommentWithAt(
        @Field("commentable_id") video_id: String,
        @Field("content") content: String,
        @Field("parent_comment_id") parent_comment_id: String,
        @Field("reply_user_id") reply_user_id: String,
        @Field("ated_user_ids") ated_user_ids: String,
        @Query("ated_user_ids[]") atedUserIds: ArrayList<String>?
    ): Single<PeiPeiResourceApiResponse<privilin.com.peipei.model.comment.Data>>
    /**
     * 针对动态评论回复的子回复
     */
    @FormUrlEncoded
    @POST("moment_comments")
    fun postSubMomentsComment(
            @Field("commentable_id") video_id: String,
            @Field("content") content: String,
            @Field("parent_comment_id") parent_comment_id: String,
            @Field("reply_user_id") reply_user_id: String,
            @Query("ated_user_ids[]") atedUserIds: ArrayList<String>?
    ): Single<PeiPeiResourceApiResponse<DataX>>

    /**
     * 获取某条评论的子评论
     */
    @GET("comments/{commentable_id}/children")
    fun getChildComment(
            @Path("commentable_id") commentId: String,
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<NormalDataBean<List<DataX>>>>


    /**
     * 获取我的粉丝列表
     */
    @GET("users/my/followers")
    fun getFollowers(
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<FollwersData>>

    /**
     * 获取别人的粉丝列表
     */
    @GET("users/{userId}/followers")
    fun getOthersFollowers(@Path("userId") userId:String,
                           @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<FollwersData>>
    /**
     * 获取别人关注的列表
     */
    @GET("users/{userId}/following")
    fun getOthersFollowing(@Path("userId") userId:String,
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<FollowingData>>
    /**
     * 关注某个用户
     */
    @POST("users/{userId}/follow")
    fun followUsers(
            @Path("userId") userId: String

    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 取消关注某个用户
     */
    @POST("users/{userId}/unfollow")
    fun cancelFollow(
            @Path("userId") userId: String

    ): Single<PeiPeiResourceApiResponse<Any>>
    /**
     * 获取某个用户的动态
     */
    @GET("users/{userId}/moments")
    fun getOtherMoments(
            @Path("userId")userId:String,
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<MomentDatas>>

    /**
     * 获取附近的动态视频
     */
    @GET("users/my/nearby_moments")
    fun nearby_moments(
            @Query("page") page: Int
    ): Single<OtherMoment>
/**
 * 获取我关注的人的动态
 */
@GET("users/my/following_moments")
fun following_moments(
    @Query("page") page: Int
): Single<PeiPeiResourceApiResponse<OtherMoment>>


    /**
     * 获取单个动态的信息
     */
    @GET("moments/{id}")
    fun getSingleMoment(
            @Path("id") id: String
    ): Single<PeiPeiResourceApiResponse<OtherMomentBean>>


    /**
     * 获取首页的搜索数据
     */
    @GET("homepage")
    fun getHomeSearchData(
    ): Single<PeiPeiResourceApiResponse<HomeSearchData>>


    /**
     * 获取热门视频搜索
     */
    @GET("ranking/videos")
    fun getHotSearch(
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<List<HomeVideoBean>>>

    /**
     * 获取某条视频的信息
     */
    @GET("videos/{video_id}")
    fun getVideoInfo(
            @Path("video_id")video_id:String
    ): Single<PeiPeiResourceApiResponse<VideoInfo>>


    /**
     * 查询用户的设置信息
     */
    @GET("user_settings")
    fun getPermission(
    ): Single<PeiPeiResourceApiResponse<Permission>>
    /**
     * 更新用户的设置信息
     */
    @FormUrlEncoded
    @POST("user_settings")
    fun updateSetting(
    @FieldMap map: Map<String,String>
): Single<PeiPeiResourceApiResponse<Permission>>


    /**
     * 获取可兑换的邀请奖励
     */
    @GET("affiliate/redeemable_rewards")
    fun getInviteRewards(
    ): Single<PeiPeiResourceApiResponse<Any>>
    /**
     * 获取关注的列表
     */
    @GET("users/my/following")
    fun getFollowing(
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<FollowingData>>
    /**
     * 获取声望的排行数据
     */
    @GET("ranking/reputations")
    fun getReputationRank(
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<List<ReputationRank>>>

    /**
     * 获取我的声望明细
     */
    @GET("users/my/reputations")
    fun getReputations(
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<ReputationBean>>

    /**
     * 获取富豪排行榜数据
     */
    @GET("ranking/billionaires")
    fun getBillionairesRank(
    ): Single<PeiPeiResourceApiResponse<List<ReputationRank>>>

    /**
     * 获取我的金钱流水账
     */
    @GET("users/my/cny_transactions")
    fun getBills(
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<List<Deposit>>>

    /**
     * 获取提现申请的信息
     */
    @GET("withdraw/requests")
    fun getWithdrawals(
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<List<Withdraw>>>
    /**
     * 获取提现申请
     */
    @GET("withdraw/requests")
    fun getWithDrawRequests(
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 想要提现人民币信息
     */
    @FormUrlEncoded
    @POST("withdraw/requests")
    fun withdraw(
            @Field("amount") amount: String,
            @Field("account") account: String,
            @Field("real_name") real_name: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 保存提现的人民币信息
     */
    @FormUrlEncoded
    @POST("withdraw/info")
    fun saveWithDrawInfo(
            @Field("real_name") real_name: String,
            @Field("account") account: String
    ): Single<PeiPeiResourceApiResponse<SaveWithdrawData>>
    /**
     * 获取收到的点赞
     */
    @GET("users/my/likes")
    fun getStarsReceived(
            @Query("type") type: String, @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<star>>

    /**
     * 获取我的提醒
     */
    @GET("users/my/reminds")
    fun getVideoReminds(
            @Query("type") type: String, @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<NotificationComment>>
    /**
     * 获取游戏卡匹配的提醒
     */
    @GET("users/my/game_card_matchings")
    fun getMatchReminds(
            @Query("type") type: String, @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<MatchNotfication>>

    /**
     * 获取系统消息列表
     */
    @GET("users/my/system_messages")
    fun getSystemMessage(
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<NormalDataBean<List<SystemMessage>>>>

    /**
     * 获取最近已读的计数
     */
    @GET("users/my/last_reads")
    fun getLastReads(
    ): Single<PeiPeiResourceApiResponse<LastReads>>

    /**
     * 发送最后一个数据的读取
     */
    @FormUrlEncoded
    @POST("last_reads")
    fun postLastRead(
        @Field("type") type: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 设置某个用户的备注名
     */
    @FormUrlEncoded
    @POST("users/{userId}/alias")
    fun remarkUser(
        @Path("userId") userId: String,
            @Field("alias") alias: String
    ): Single<PeiPeiResourceApiResponse<Any>>
    /**
     * 添加图片到相册
     */
    @FormUrlEncoded
    @POST("albums")
    fun postImages(
            @Field("img") img: String
    ): Single<PeiPeiResourceApiResponse<AddAlbumResponse>>

    /**
     * 删除相册中的图片
     */
    @DELETE("albums/{id}")
    fun deleteAlbum(
            @Path("id") id: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 获取我的相册
     */
    @GET("users/my/albums")
    fun getMyAlbums(
    ): Single<PeiPeiResourceApiResponse<List<Albums>>>
    /**
     * 获取某个用户的相册
     */
    @GET("users/{userId}/albums")
    fun getOtherAlbums(
            @Path("userId")userId:String
    ): Single<PeiPeiResourceApiResponse<List<Albums>>>
    /**
     * 赠送礼物
     */
    @FormUrlEncoded
    @POST("gifts/give")
    fun sendGifts(
            @Field("receiver_id") receiver_id: String,
            @Field("receiver_type") receiver_type: String,
            @Field("quantity") quantity: String,
            @Field("gift_item_id") gift_item_id: String
    ): Single<PeiPeiResourceApiResponse<SendGiftResponse>>

    /**
     * 获取赠送礼物的清单
     */
    @GET("gifts")
    fun getGiftLists(
    ): Single<PeiPeiResourceApiResponse<Gifts>>

    /**
     * 获取我收到的礼物
     */
    @GET("users/my/gifts")
    fun getMyGifts(
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<GiftList>>

    /**
     * 获取热门标签
     */
    @GET("tag/trending")
    fun getTrendingTags(
    ): Single<PeiPeiResourceApiResponse<List<tag>>>

    /**
     * 获取视频列表
     */
    @GET("videos")
    fun getVideoListData(
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse< List<Data>>>

    /**
     * 获取视频的播放信息
     */
    @GET("play/play_info")
    fun getVideoUrlInfo(
            @Query("video_id") video_id: String
    ): Single<PeiPeiResourceApiResponse< VideoUrlInfo>>


    /**
     * 获取当前的视频列表
     */
    @GET("videos")
    fun getCurrentVideoList(
    ): Single<PeiPeiResourceApiResponse<List<Data>>>
    /**
     * 获取发布视频的授权
     */
    @GET("upload/video_auth")
    fun getVideoAuth(
            @Query("title") title: String, @Query("filename") fileName: String
            , @Query("cover_url") coverUrl: String
    ): Single<PeiPeiResourceApiResponse<videoAuth>>

    /**
     * 获取上传封面的授权
     */
    @GET("upload/cover_auth")
    fun getCoverAuth(
    ): Single<PeiPeiResourceApiResponse<coverAuth>>

    /**
     * 拉取播放视频的授权
     */
    @GET("play/play_auth")
    fun getVodAuth(
            @Query("video_id") video_id:String
    ): Single<PeiPeiResourceApiResponse<VodAuth>>
    /**
     * 添加标签
     */
    @FormUrlEncoded
    @POST("tag")
    fun addTag(
            @Field("tag") tag: String
    ): Single<PeiPeiResourceApiResponse<tag>>
    /**
     * 删除标签
     */
    @DELETE("tag/{tagID}")
    fun deleteTag(
    @Path("tagID") tagId: Int
    ): Single<PeiPeiResourceApiResponse<Any>>
    /**
     * 编辑草稿视频
     */
    @FormUrlEncoded
    @POST("videos/{id}/edit")
    fun postDraftVideo(
        @Path("id") id:String ,
            @FieldMap map: Map<String, String>
    ): Single<PeiPeiResourceApiResponse<Any>>
    /**
     * 获取热门视频
     */
    @GET("trending/video")
    fun getTrendingVideo(
    ): Single<PeiPeiResourceApiResponse<Any>>
    /**
     * 获取热门用户
     */
    @GET("trending/user")
    fun getTrendingUser(
    ): Single<PeiPeiResourceApiResponse<Any>>
    /**
     * 获取热门的游戏卡片
     */
    @GET("trending/game_card")
    fun getTrendingGameCard(
    ): Single<PeiPeiResourceApiResponse<Any>>
    /**
     * 获取平台清单
     */
    @GET("platforms")
    fun getPlatForms(
    ): Single<PeiPeiResourceApiResponse< List<Platforms>>>

    /**
     * 匹配玩家
     */
    @FormUrlEncoded
    @POST("game_card_matching")
    fun applyMatch(
            @Field("game_card_id") game_card_id:String
    ): Single<PeiPeiResourceApiResponse<Any>>
    /**
     * 改变匹配状态
     */
    @POST("game_card_matching/{id}/{status}")
    fun changeMatchStatus(
            @Path("id")id:String,@Path("status")status:String
        ): Single<PeiPeiResourceApiResponse<Any>>
    /**
     * 删除动态
     */
    @DELETE("moments/{id}")
    fun deleteMoments(
        @Path("id") id: Int
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 获取某个平台的游戏清单
     */
    @GET("platforms/{platformId}/games")
    fun getGamesList(
            @Path("platformId") platformId: String
    ): Single<PeiPeiResourceApiResponse<List<Games>>>

    /**
     * 获取某个平台按热度排序的游戏清单
     */
    @GET("platforms/{platformId}/games?sort=trending")
    fun getSortGameList(
            @Path("platformId") platformId: String
    ): Single<PeiPeiResourceApiResponse<List<Games>>>

    /**
     * 添加我的游戏卡
     */
    @FormUrlEncoded
    @POST("game_cards")
    fun postGameCard(
            @Field("platform_id") platform_id: String,
            @Field("game_id") game_id: String,
            @Field("server") server: String,
            @Field("game_account") game_account: String,
            @Field("game_nickname") game_nickname: String,
            @Field("background") background: String
    ): Single<PeiPeiResourceApiResponse<Any>>
    /**
     * 编辑我的游戏卡
     */
    @FormUrlEncoded
    @POST("game_cards/{id}/edit")
    fun editGameCard(
        @Path("id") id:String,
            @Field("platform_id") platform_id: String,
            @Field("game_id") game_id: String,
            @Field("server") server: String,
            @Field("game_account") game_account: String,
            @Field("game_nickname") game_nickname: String,
            @Field("background") background: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 转发游戏卡给多个用户
     */
    @FormUrlEncoded
    @POST("game_cards/{gameCardId}/forward")
    fun forwardGameCards(
            @Field("user_ids[]") user_ids: String,
            @Path("gameCardId") gameCardId: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 转发用户名片给多个用户
     */
    @FormUrlEncoded
    @POST("user_profile/{userId}/forward")
    fun forwardUsers(
            @Field("user_ids[]") user_ids: String,
            @Path("userId") userId: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 转发视频给多个用户
     */
    @FormUrlEncoded
    @POST("videos/{videoId}/forward")
    fun forwardVideo(
            @Field("user_ids[]") user_ids: String,
            @Path("videoId") videoId: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 获取我的游戏卡片
     */
    @GET("users/my/game_cards")
    fun getMyGameCards(
    ): Single<PeiPeiResourceApiResponse<List<privilin.com.peipei.model.game.Data>>>
    /**
     * 获取他人的游戏卡片
     */
    @GET("users/{userId}/game_cards")
    fun getOthersGameCards(
            @Path("userId")userId:String
    ): Single<PeiPeiResourceApiResponse<List<privilin.com.peipei.model.game.Data>>>
    /**
     * 我申请添加的游戏的平台/和名字
     */
    @FormUrlEncoded
    @POST("games")
    fun applyGame(
            @Field("platform_id") platform_id: String,
            @Field("name") name: String
    ): Single<PeiPeiResourceApiResponse< Any>>

    /**
     * 获取全部的游戏卡片的清单
     */
    @GET("game_cards?")
    fun getHomeGameCards(
            @QueryMap maps: Map<String, String>
    ): Single<PeiPeiResourceApiResponse<HomeGameCard>>

    /**
     * 获取某个游戏卡片的详情
     */
    @GET("game_cards/{GameCardId}")
    fun getGameCard(
            @Path("GameCardId")gameCardId:String
    ): Single<PeiPeiResourceApiResponse<GameCard>>


    /**
     * 获取我的视频列表
     */
    @GET("users/my/videos")
    fun getMyVideo(
            @Query("type") type: String,
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<NormalDataBean<List<VideoProfileBean>>>>

    /**
     * 获取某个用户的视频列表
     */
    @GET("users/{userId}/videos")
    fun getOthersVideo(
            @Path("userId")userId:String,
            @Query("page")page:Int
    ): Single<PeiPeiResourceApiResponse<NormalDataBean<List<VideoProfileBean>>>>

    /**
     * 获取我点赞的视频
     */
    @GET("users/my/liked_videos")
    fun getBookMarkVideo(
            @Query("page") page: Int
    ): Single<PeiPeiResourceApiResponse<NormalDataBean<List<BookmarkVideo>>>>

    /**
     * 获取某个用户点赞的视频
     */
    @GET("users/{userId}/liked_videos")
    fun getOthersBookMarkVideo(
            @Path("userId")userId:String,
            @Query("page")page:Int
    ): Single<PeiPeiResourceApiResponse<NormalDataBean<List<BookmarkVideo>>>>

    /**
     * 搜索用户账号
     */
    @GET("search?")
    fun searchForUser(
            @Query ("q") query:String,
            @Query ("c") type:String,
            @Query("page")page:Int
    ): Single<PeiPeiResourceApiResponse<SearchUserBean>>


    /**
     * 搜索视频
     */
    @GET("search?")
    fun searchForVideo(
            @Query ("q") query:String,
            @Query ("c") type:String,
            @Query("page")page:Int
    ): Single<PeiPeiResourceApiResponse<SearchVideoBean>>
    /**
     * 搜索游戏卡片
     */
    @GET("search?")
    fun searchForMatch(
            @Query ("q") query:String,
            @Query ("c") type:String,
            @Query("page")page:Int
    ): Single<PeiPeiResourceApiResponse<SearchMatchBean>>
/**
 * 获取黑名单列表
 */
@GET("users/my/blacklist")
fun getMyBlackLists(
    @Query("page") page: Int
): Single<PeiPeiResourceApiResponse<BlackListData>>
/**
 * 获取我的好友列表
 */
@GET("users/my/friends")
fun getMyContactList(
    @Query("page") page: Int
): Single<PeiPeiResourceApiResponse<ContactBean>>


/**
 * 删除某个游戏卡片
 */
@DELETE("game_cards/{id}")
fun deleteGameCard(
        @Path("id") id:String
    ): Single<PeiPeiResourceApiResponse<Any>>
/**
 * 删除匹配
 */
@DELETE("game_card_matching/{id}")
fun deleteNotificationMatch(
        @Path("id")id: String
    ): Single<PeiPeiResourceApiResponse<Any>>
/**
 * 获取最新的动态草稿
 */
@GET("users/my/latest_draft_moment")
fun latest_draft_moment(
    @Query("page") page: Int
): Single<PeiPeiResourceApiResponse<MomentBean>>
/**
 * 发布动态
 */
@FormUrlEncoded
@POST("moments")
fun postMomentWithAt(
    @FieldMap map: Map<String, Any>,
    @Query("ated_user_ids[]") atedUserIds: ArrayList<String>?
): Single<PeiPeiResourceApiResponse<Any>>
/**
 * 发布带图片的动态
 */
@FormUrlEncoded
@POST("moments")
fun postMomentWithAtAndImgs(
    @FieldMap map: Map<String, Any>,
    @Query("imgs[]") imgs: ArrayList<String>?,
    @Query("ated_user_ids[]") atedUserIds: ArrayList<String>?

): Single<PeiPeiResourceApiResponse<Any>>

/**
 * 解绑第三方账号
 */
@DELETE("user_socialite/unbind")
fun unbindSocialite(
): Single<PeiPeiResourceApiResponse<Any>>
/**
 * 添加视频
 */
@FormUrlEncoded
@POST("videos")
fun postVideo(
    @FieldMap map: Map<String, Any>
): Single<PeiPeiResourceApiResponse<Any>>
/**
 * 添加视频
 */
@FormUrlEncoded
@POST("videos")
fun postVideoWithAt(
    @FieldMap map: Map<String, Any>,
    @Query("ated_user_ids[]") atedUserIds: ArrayList<String>?
): Single<PeiPeiResourceApiResponse<Any>>

/**
 * Overloads the postVideoWithAt above with an Array in place of an ArrayList. Kotlin chooses
 * between them by the argument's static type, so a bare null literal fits both and needs a cast
 * such as null as Array<String>?. Both build the same request. Every map entry is converted to a
 * string and form-encoded into the body, and each array element adds one ated_user_ids[] query
 * parameter, so arrayOf("3", "7") yields two. A null array adds no query parameter. Retrofit
 * refuses to send the request if the map, any key or any value is null.
 */
@FormUrlEncoded
@POST("videos")
fun postVideoWithAt(
    @FieldMap map: Map<String, Any>,
    @Query("ated_user_ids[]") atedUserIds: Array<String>?
): Single<PeiPeiResourceApiResponse<Any>>

/**
 * drop out of black list
 */
@POST("users/{userId}/unblacklist")
fun unBlockUser(
        @Path("userId") userId: String
    ): Single<PeiPeiResourceApiResponse<Any>>
/**
 * put some user to black list
 */
@POST("users/{userId}/blacklist")
fun blockUser(
        @Path("userId") userId: String
    ): Single<PeiPeiResourceApiResponse<Any>>
/**
 * drop out of trouble list
 */
@POST("users/{userId}/unblock")
fun unDisturbUser(
        @Path("userId") userId: String
    ): Single<PeiPeiResourceApiResponse<Any>>
/**
 * put some user to trouble list
 */
@POST("users/{userId}/block")
fun disturbUser(
        @Path("userId") userId: String
    ): Single<PeiPeiResourceApiResponse<Any>>





    /**
     * Fetches the matching ranking with a plain GET that carries no query. Unlike
     * getReputationRank, it sends no page number, so there is no way to ask for a later page. It
     * shares the List<ReputationRank> payload with the reputation and billionaire rankings, so
     * code that renders one of those lists can take this result without another model type.
     */
    @GET("ranking/matching")
    fun getMatchRank(
    ): Single<PeiPeiResourceApiResponse<List<ReputationRank>>>

    /**
     * 验证是否可以聊天
     */
    @GET("users/{user_id}/can_message")
    fun checkCanMessage(@Path("user_id") threadId: String
    ): Single<PeiPeiResourceApiResponse<CanMessage>>

    /**
     * 对OSS的内容签名
     */
    @FormUrlEncoded
    @POST("oss/sign")
    fun postOSS(
            @Field("content") content: String
    ): Single<PeiPeiResourceApiResponse<OSSContent>>



    /**
     * 认证账号发布表
     */
    @FormUrlEncoded
    @POST("user_verification")
    fun postVerfification(
            @Field("type") type: String,
            @Field("name") name: String,
            @Field("number") number: String,
            @Field("id_front") id_front: String,
            @Field("id_back") id_back: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    /**
     * 认证账号发布表
     */
    @FormUrlEncoded
    @POST("user_verification/")
    fun postVerification(
            @Field("type") type: String,
            @Field("name") name: String,
            @Field("number") number: String
    ): Single<PeiPeiResourceApiResponse<Any>>



    /**
     * 举报某个滥用
     */
    @FormUrlEncoded
    @POST("report_abuse")
    fun sendAbuseMessage(
            @FieldMap abuse: Map<String, String>
    ): Single<PeiPeiResourceApiResponse<Any>>


    /**
     * 获取所有的滥用类型
     */
    @GET("abuse_types")
    fun getAbuseType(
    ): Single<PeiPeiResourceApiResponse<AbuseType>>

    /**
     * 获取支付宝参数
     */
    @FormUrlEncoded
    @POST("payment/deposit")
    fun getPliPayParams(
            @Field("amount") amount: String,
            @Field("gateway") gateway: String
    ): Single<PeiPeiResourceApiResponse<AliPayParams>>

    /**
     * 获取每日奖励列表
     */
    @GET("daily_bonus")
    fun getDailyBonusList(
    ): Single<PeiPeiResourceApiResponse<DailyBonus>>

    /**
     * 领取每日奖励
     */
    @POST("daily_bonus")
    fun getDailyBonus(
    ): Single<PeiPeiResourceApiResponse<Any>>



}
