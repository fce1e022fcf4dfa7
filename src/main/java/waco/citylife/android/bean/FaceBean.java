/*
 * Plain holder pairing a face image resource with its text.
 */
package waco.citylife.android.bean;

/**
 * 表情实体
 * */
public class FaceBean {
	public int FaceId;// 表情图片资源ID
	public String FaceString;// 表情文字
}
