/*
 * Turns a Chinese weather description into a drawable resource id and a short hint about caring
 * for the baby. getWeatherIncon picks an icon by testing the text against a fixed chain of terms,
 * with separate icons for day and night. getDesc builds a hint from the same kind of text plus a
 * wind term and a temperature string. Both methods are static and share no state, so they can be
 * called in any order.
 */
package com.lanrarel.qbaby.util;

import com.lanrarel.qbaby.R;

public class WeatherTool {

	/**
	 * Tests run top to bottom and the first hit wins. Some terms must equal the whole text, while
	 * others (hail, the rain and snow grades, sandstorm) only need to appear inside it. So "小雨转中雨"
	 * contains "小雨", which is tested before "中雨", and by day yields we_6. Text that matches
	 * nothing keeps the default.
	 */
	public static int getWeatherIncon(boolean isDay,String codeStr)
	{
		// This default is used for null or empty text whatever isDay is, and for daytime text that
		// matches no term.
		int code = R.drawable.we_0;
		if(codeStr!=null&&!codeStr.equals(""))
		{
			if(isDay)
			{
				if(codeStr.equals("晴"))
					code = R.drawable.we_0;
				else
					if(codeStr.equals("多云"))
						code = R.drawable.we_1;
					else
						if(codeStr.equals("阴"))
							code = R.drawable.we_5;
						else
							if(codeStr.equals("阵雨"))
								code = R.drawable.we_4;
							else
								if(codeStr.equals("雷阵雨"))
									code = R.drawable.we_8;
								else
									if(codeStr.indexOf("冰雹") > -1)
									{
										// Hail is tested before every rain grade, so "雷阵雨伴有冰雹"
										// fails the exact "雷阵雨" test and lands here with we_24.
										code = R.drawable.we_24;
									}
									else
										if(codeStr.equals("雨夹雪"))
											code = R.drawable.we_10;
										else
										if(codeStr.indexOf("小雨") > -1)
										{
											code = R.drawable.we_6;
										}
										else
											if(codeStr.indexOf("中雨") > -1)
											{
												// Reached only when "小雨" is absent, so "中雨到大雨" stops
												// here with we_7 before the "大雨" test is tried.
												code = R.drawable.we_7;
											}
											else
												if(codeStr.indexOf("大雨") > -1)
												{
													code = R.drawable.we_11;
												}
												else
													if(codeStr.indexOf("暴雨") > -1)
													{
														code = R.drawable.we_11;
													}
													else
														if(codeStr.indexOf("阵雪") > -1)
														{
															code = R.drawable.we_11;
														}
														else
															if(codeStr.indexOf("小雪") > -1)
															{
																code = R.drawable.we_11;
															}
															else
																if(codeStr.indexOf("中雪") > -1)
																{
																	code = R.drawable.we_11;
																}
																else
																	if(codeStr.indexOf("大雪") > -1)
																	{
																		code = R.drawable.we_12;
																	}
																	else
																		if(codeStr.indexOf("暴雪") > -1)
																		{
																			code = R.drawable.we_12;
																		}
																		else
																			if(codeStr.equals("雾"))
																				code = R.drawable.we_2;
																			else
																				if(codeStr.equals("霾"))
																					code = R.drawable.we_27;
																				else
																					if(codeStr.equals("浮尘"))
																						code = R.drawable.we_25;
																					else
																						if(codeStr.indexOf("沙尘暴") > -1)
																						{
																							code = R.drawable.we_28;
																						}
																						else
																							if(codeStr.equals("扬沙"))
																								code = R.drawable.we_26;
																							else
																								if(codeStr.equals("冻雨"))
																									code = R.drawable.we_10;
			}
			else
			{
				// Night text that matches no term keeps this icon rather than we_0.
				code = R.drawable.we_13;
				if(codeStr.equals("晴"))
					code = R.drawable.we_13;
				else
					if(codeStr.equals("多云"))
						code = R.drawable.we_14;
					else
						if(codeStr.equals("阴"))
							code = R.drawable.we_5;
						else
							if(codeStr.equals("阵雨"))
								code = R.drawable.we_15;
							else
								if(codeStr.equals("雷阵雨"))
									code = R.drawable.we_18;
								else
									if(codeStr.indexOf("冰雹") > -1)
									{
										code = R.drawable.we_21;
									}
									else
										if(codeStr.equals("雨夹雪"))
											code = R.drawable.we_19;
										else
										if(codeStr.indexOf("小雨") > -1)
										{
											code = R.drawable.we_15;
										}
										else
											if(codeStr.indexOf("中雨") > -1)
											{
												code = R.drawable.we_16;
											}
											else
												if(codeStr.indexOf("大雨") > -1)
												{
													code = R.drawable.we_17;
												}
												else
													if(codeStr.indexOf("暴雨") > -1)
													{
														code = R.drawable.we_17;
													}
													else
														if(codeStr.indexOf("阵雪") > -1)
														{
															code = R.drawable.we_20;
														}
														else
															if(codeStr.indexOf("小雪") > -1)
															{
																code = R.drawable.we_20;
															}
															else
																if(codeStr.indexOf("中雪") > -1)
																{
																	code = R.drawable.we_20;
																}
																else
																	if(codeStr.indexOf("大雪") > -1)
																	{
																		code = R.drawable.we_23;
																	}
																	else
																		if(codeStr.indexOf("暴雪") > -1)
																		{
																			code = R.drawable.we_12;
																		}
																		else
																			if(codeStr.equals("雾"))
																				code = R.drawable.we_14;
																			else
																				if(codeStr.equals("霾"))
																					code = R.drawable.we_22;
																				else
																					if(codeStr.equals("浮尘"))
																						code = R.drawable.we_29;
																					else
																						if(codeStr.indexOf("沙尘暴") > -1)
																						{
																							code = R.drawable.we_28;
																						}
																						else
																							if(codeStr.equals("扬沙"))
																								code = R.drawable.we_26;
																							else
																								if(codeStr.equals("冻雨"))
																									code = R.drawable.we_10;
			}
		}
		return code;
	}
	
	/**
	 * Builds the hint by appending sentences to code. By day it picks one sentence by whether w
	 * equals "晴" and another by temperature and wind. By night it picks one sentence by
	 * temperature alone, for any non-empty w.
	 */
	public static String getDesc(boolean isDay,String w,String wind_p,String temp)
	{
		String code = "";
		try{
			// The temperature is parsed before anything else. A temp that is not a plain integer,
			// such as "20℃", throws here, and the empty catch makes the method return "" even when
			// w is empty.
			int tempInt = Integer.valueOf(temp);
			
			if(w!=null&&!w.equals(""))
			{
				if(isDay)
				{
						if(w.equals("晴"))
							code = "天气很好，适合带宝宝户外活动；";
						else
							code = "最好让宝宝呆在家里；";
						// Both conditions are needed for the normal-clothing sentence. isDay, "晴",
						// "微风", "20" gives the outdoor sentence plus "正常穿衣即可。", while the same
						// input with "14" gets the add-clothes sentence instead.
						if(tempInt >= 15 && wind_p.equals("微风"))
							code+="正常穿衣即可。";
						else
							code+="需要加衣服，注意保暖。";
					
				}
				else
				{
					// Both bounds are exclusive, so 15 and 25 each fall through to the
					// comfortable-night sentence.
					if(tempInt < 15)
						code+="晚上天气冷，要注意给宝宝盖被子哦。";
					else 
						if(tempInt > 25)
							code+="晚上天气热，被子不要太厚哦。";
						else
							code+="晚上天气适宜宝宝休息。";
				}
			}else
				code = "今天天气预报偷懒，爸爸妈妈们得自己看天了~";
		}catch(Exception e)
		{}
		return code;
	}
	
}
