/*
 * Reuses the first application step unchanged and only points its next button at the freight-car
 * second step.
 */
package com.velvefen.express.ui.mine.operation;

/**
 * 申请货车配送 第一步：与普通配送相同（头像 m_head、真实姓名、性别、地区、生日、身份证号），第二步为货车资料
 */
public class Apply_For_Deliver_Goods_Freight_Car extends Apply_For_General_Delivery {

	@Override
	protected Class<?> nextStep() {
		return Apply_For_Deliver_Goods_Freight_Car_2.class;
	}
}
