/*
 * Passes the app's bean classes in one array to BaseBean.init, the table setup the class comment
 * names; the private constructor leaves the static init as the only entry point.
 */
package cn.valrolor.shopkeeper.database.bean;

import com.pridevel.BaseBean;

/**
 * 数据库表关联初始化类
 */
public class InitBeans {
    private InitBeans() {
    }

    public static void init() {
        Class<?>[] classes = new Class<?>[]{
                ShopUserInfo.class,//人员表
                CategoryInfo.class,//分类表
                MaterialInfo.class,//物料表
                OrderRuleInfo.class,//智能补货相关
                AccountInfo.class,//对账表
                AccountDetailInfo.class,//对帐详情表
                DailyOrderInfo.class,//日订单表
                DailyOrderDetailInfo.class,//日订单详情表
                ErpBillInfo.class,//单据表
                ExamineOrderInfo.class,//验货表
                ExamineOrderDetailInfo.class,//验货详情表
                BulletinInfo.class,//公告表
                QuestionInfo.class,//问题表
                AnswerInfo.class,//答案表
                BillInfo.class,//挂账表
                BillDetailInfo.class,//挂账详情表
                BillRecordInfo.class,//清账记录表
                CampaignInfo.class,//活动表
        };
        // The cast is unchecked: the compiler cannot prove each element extends BaseBean, so it
        // will not flag a non-bean class added to the list.
        BaseBean.init((Class<? extends BaseBean>[]) classes);
    }
}
