/*
 * Fixed price points in yuan with display labels, plus static tables saying which prices each
 * payment channel offers. The check methods are gated by the public ALIPAY, CARDPAY and HANDPAY
 * switches, which any code can flip at runtime. The arrays are returned directly, so any change
 * made to them is shared.
 */
package com.elvaren.webfee;

public enum ElvarenFeeCode {

	ONE_YUAN("1元", 1),
	TWO_YUAN("2元", 2),
	FIVE_YUAN("5元", 5),
	TEN_YUAN("10元", 10),
	FIFTEEN_YUAN("15元", 15),
	TWENTY_YUAN("20元", 20),
	THIRTY_YUAN("30元", 30),
	FOURTY_YUAN("40元", 40),
	FIFTY_YUAN("50元", 50),
	SIXTY_YUAN("60元", 60),
	SEVENTY_YUAN("70元", 70),
	EIGHTY_YUAN("80元", 80),
	NINETY_YUAN("90元", 90),
	HUNDRED_YUAN("100元", 100),
	HUNDRED_FIFTY_YUAN("150元", 150),
	TWO_HUNDRED_YUAN("200元", 200),
	TWO_HUNDRED_FIFTY_YUAN("250元", 250),
	THREE_HUNDRED_YUAN("300元", 300),
	THREE_HUNDRED_FIFTY_YUAN("350元", 350),
	FOUR_HUNDRED_YUAN("400元", 400),
	FOUR_HUNDRED_FIFTY_YUAN("450元", 450),
	FIVE_HUNDRED_YUAN("500元", 500);

	private String name;
	private int mPrice;

	ElvarenFeeCode(String name, int price) {
		this.name = name;
		this.mPrice = price;
	}

	public final String getName() {
		return this.name;
	}

	public final int getPrice() {
		return this.mPrice;
	}

	/**
	 * Price points offered for phone-bill payment; isSmsFeeCode and isSmsFeeMoney search this
	 * array.
	 */
	public static ElvarenFeeCode[] mSmsFeeCodes = new ElvarenFeeCode[] { ONE_YUAN, TWO_YUAN, FIVE_YUAN, TEN_YUAN, FIFTEEN_YUAN, TWENTY_YUAN };
	public static ElvarenFeeCode[] mChinaMobileCards = new ElvarenFeeCode[] { TEN_YUAN, TWENTY_YUAN, THIRTY_YUAN, FIFTY_YUAN, HUNDRED_YUAN, THREE_HUNDRED_YUAN, FIVE_HUNDRED_YUAN };
	public static ElvarenFeeCode[] mChinaTelecomCards = new ElvarenFeeCode[] { TEN_YUAN, TWENTY_YUAN, THIRTY_YUAN, FIFTY_YUAN, HUNDRED_YUAN, TWO_HUNDRED_YUAN, THREE_HUNDRED_YUAN, FIVE_HUNDRED_YUAN };
	public static ElvarenFeeCode[] mChinaUnicomCards = new ElvarenFeeCode[] { TWENTY_YUAN, THIRTY_YUAN, FIFTY_YUAN, HUNDRED_YUAN, THREE_HUNDRED_YUAN, FIVE_HUNDRED_YUAN };

	public static boolean ALIPAY = true;
	public static boolean CARDPAY = true;
	public static boolean HANDPAY = true;
	
	private static ElvarenFeeCode[] mNullFeeCodes = new ElvarenFeeCode[] {};
	
	public static boolean isSmsFeeCode(ElvarenFeeCode fee)
	{
		for (ElvarenFeeCode c : mSmsFeeCodes)
		{
			// Compares by identity, which is exact for enum constants.
			if (c == fee)
				return true;
		}
		return false;
	}
	
	public static boolean isSmsFeeMoney(int money)
	{
		for (ElvarenFeeCode code : mSmsFeeCodes)
		{
			// Matches by price, so 15 is true and 3 is false.
			if (code.getPrice() == money)
				return true;
		}
		return false;
	}
	
	public static ElvarenFeeCode[] getSmsFeeCodes()
	{
		return mSmsFeeCodes;
	}
	
	public static boolean isChinaMobileCardFeeMoney(int money)
	{
		// Checks only the 1..500 range, not membership in mChinaMobileCards, so 7 passes although
		// no 7-yuan card is listed.
		return CARDPAY && (money >= ONE_YUAN.getPrice() && money <= FIVE_HUNDRED_YUAN.getPrice());
	}
	
	public static ElvarenFeeCode[] getChinaMobileCards()
	{
		return mChinaMobileCards;
	}
	
	public static boolean isChinaTelecomCardFeeMoney(int money)
	{
		// The upper bound here is 100, so 200 fails even though mChinaTelecomCards lists a
		// 200-yuan card.
		return CARDPAY && (money >= ONE_YUAN.getPrice() && money <= HUNDRED_YUAN.getPrice());
	}
	
	public static ElvarenFeeCode[] getChinaTelecomCards()
	{
		return mChinaTelecomCards;
	}
	
	public static boolean isChinaUnicomCardFeeMoney(int money)
	{
		return CARDPAY && (money >= ONE_YUAN.getPrice() && money <= FIVE_HUNDRED_YUAN.getPrice());
	}
	
	public static ElvarenFeeCode[] getChinaUnicomCards()
	{
		return mChinaUnicomCards;
	}
	
	public static boolean isAlipayFeeMoney(int money)
	{
		// Ignores money and returns the ALIPAY switch.
		return ALIPAY;
	}
	
	public static boolean isHandPayFeeMoney(int money)
	{
		return HANDPAY;
	}
	
	public static ElvarenFeeCode[] getAidouFeeCodes() {
		// Always returns the same empty array.
		return mNullFeeCodes;
	}
	
}
