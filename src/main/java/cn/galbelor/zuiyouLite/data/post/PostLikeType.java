/*
 * Lists the like states a post can hold, from NOT_LIKE -1 through DEFAULT 0 to the expression
 * types.
 */
package cn.galbelor.zuiyouLite.data.post;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PostLikeType {

    //默认初始值
    int DEFAULT = 0;
    //普通点赞
    int LIKE_COMMON = 1;
    //笑~
    int LAUGH = 2;
    //元气
    int ENERGY = 3;
    //好芭
    int LIKE = 4;

    //不感兴趣
    int NOT_LIKE = -1;
}
