package com.nortator.face.cloud;

import android.util.Log;

import com.nortator.face.cloud.utils.Base64Util;
import com.nortator.face.cloud.utils.FileUtil;
import com.nortator.face.cloud.utils.HttpUtil;

import java.io.File;
import java.net.URLEncoder;

/**
 * 人脸识别信息管理
 *
 */
public class CloudFaceManagement {

	/**
	 * <pre>
	 * bdface
	 * 在已有的用户组内增加新用户信息,传入的用户uid必须不存在于当前组中
	 * 
	 * 请求说明
	 * HTTP方法：POST
	 * 请求URL：https://aip.baidubce.com/rest/2.0/face/v2/face/add
	 * Content-Type: application/x-www-form-urlencoded
	 * URL参数:
	 * 参数          	是否必选            类型            	说明
	 * uid          	true           	string          用户id（由数字、字母、下划线组成），长度限制128B
	 * user_info    	true            string          用户资料，长度限制256B
	 * group_id     	true            string          用户组id（由数字、字母、下划线组成），长度限制128B
	 * images       	true            string          图片base64值，每次仅支持单张图片，图片大小不超过2M；
	 *                                       		图片最短边至少150px，最长边最大4096px，仅支持JPG、PNG、BMP格式。
	 *                                       		请注意关闭base64编码头（如data:image/jpg;base64,），urlencode,于http-body中上传
	 * </pre>
	 * @param image 人脸图片文件，不是文件时返回null
	 * @return 接口返回结果，出错时返回null
	 */
	public static String addFace( 
			String requestURL,
			String groupId,
			String uid,
			String userInfo,
			File image,
			String accessToken ) {
		
		// Directories and missing paths give null before any file read or network call.
		if( !image.isFile() ){
			return null;
		}

		try {

			byte[] fileBuffer = FileUtil.readFileByBytes( image.getAbsolutePath() );
			// user_info and the image are URL-encoded, because free text and Base64 ('+', '/', '=')
			// would change meaning in a form body.
			String param = "uid=" + uid + "&user_info=" + URLEncoder.encode(userInfo, "UTF-8") + "&group_id=" + groupId + "&images=";
			param += URLEncoder.encode(Base64Util.encode(fileBuffer), "UTF-8");
	
			return HttpUtil.post( requestURL, accessToken, param);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * <pre>
	 * bdface
	 * 在已有的用户组内增加新用户信息,传入的用户uid必须不存在于当前组中
	 * 
	 * 请求说明
	 * HTTP方法：POST
	 * 请求URL：https://aip.baidubce.com/rest/2.0/face/v2/face/add
	 * Content-Type: application/x-www-form-urlencoded
	 * URL参数:
	 * 参数          	是否必选            类型            	说明
	 * uid          	true           	string          用户id（由数字、字母、下划线组成），长度限制128B
	 * user_info    	true            string          用户资料，长度限制256B
	 * group_id     	true            string          用户组id（由数字、字母、下划线组成），长度限制128B
	 * images       	true            string          图片base64值，每次仅支持单张图片，图片大小不超过2M；
	 *                                       		图片最短边至少150px，最长边最大4096px，仅支持JPG、PNG、BMP格式。
	 *                                       		请注意关闭base64编码头（如data:image/jpg;base64,），urlencode,于http-body中上传
	 * </pre>
	 * @param imagePath 图片文件路径；为文件夹时使用其中第一个文件
	 * @return 接口返回结果，出错时返回null
	 */
	public static String addFace( 
			String requestURL,
			String groupId,
			String uid,
			String userInfo,
			String imagePath,
			String accessToken ) {
		
		File image = new File( imagePath );
		if( image.isFile() ){
			return addFace( requestURL, groupId, uid, userInfo, image, accessToken );
		}else if( image.isDirectory() ){
			File[] images = image.listFiles();
			// Returns on the first regular file in listing order, which is not sorted;
			// subdirectories are skipped, and an empty folder gives null.
			for( File ts : images ){
				if( ts.isFile() ){
					return addFace( requestURL, groupId, uid, userInfo, ts, accessToken );
				}
			}
		}
		
		return null;

	}
	
	/**
	 * <pre>
	 * bdface
	 * 在已有的用户里面更新人脸照片
	 * 请求说明
	 * HTTP方法：POST
	 * 请求URL：https://aip.baidubce.com/rest/2.0/face/v1/faceset/face/update
	 * Content-Type: application/x-www-form-urlencoded
	 * URL参数:
	 * 参数          	是否必选            类型            说明
	 * uid         	true           	string          用户id（由数字、字母、下划线组成），长度限制128B
	 * user_info   	true           	string          用户资料，长度限制256B
	 * group_id    	true           	string          用户组id（由数字、字母、下划线组成），长度限制128B
	 * action_type 	true            string          replace，表示替换；merge，表示新增图片；默认是进行替换
	 * images      	true           	string          图片base64值，每次仅支持单张图片，图片大小不超过2M；
	 *                                      		图片最短边至少150px，最长边最大4096px，仅支持JPG、PNG、BMP格式。
	 *                                      		请注意关闭base64编码头（如data:image/jpg;base64,），urlencode，于http-body中上传
	 * </pre>
	 * @param image 人脸图片文件，不是文件时返回null
	 * @return 接口返回结果，出错时返回null
	 */
	public static String updateFace( 
			String requestURL,
			String groupId,
			String uid,
			String userInfo,
			File image,
			String accessToken ) {

		if( !image.isFile() ){
			return null;
		}
		
		try {

			byte[] fileBuffer = FileUtil.readFileByBytes( image.getAbsolutePath() );
			
			// action_type is fixed to replace, so the user's existing face images are replaced,
			// never merged.
			String param = "uid=" + uid + "&user_info=" + URLEncoder.encode(userInfo, "UTF-8") + "&group_id=" + groupId + "&action_type=replace&images=";
			param += URLEncoder.encode(Base64Util.encode(fileBuffer), "UTF-8");
	
			return HttpUtil.post( requestURL, accessToken, param);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * <pre>
	 * bdface
	 * 在已有的用户里面更新人脸照片
	 * 请求说明
	 * HTTP方法：POST
	 * 请求URL：https://aip.baidubce.com/rest/2.0/face/v1/faceset/face/update
	 * Content-Type: application/x-www-form-urlencoded
	 * URL参数:
	 * 参数          	是否必选            类型            说明
	 * uid         	true           	string          用户id（由数字、字母、下划线组成），长度限制128B
	 * user_info   	true           	string          用户资料，长度限制256B
	 * group_id    	true           	string          用户组id（由数字、字母、下划线组成），长度限制128B
	 * action_type 	true            string          replace，表示替换；merge，表示新增图片；默认是进行替换
	 * images      	true           	string          图片base64值，每次仅支持单张图片，图片大小不超过2M；
	 *                                      		图片最短边至少150px，最长边最大4096px，仅支持JPG、PNG、BMP格式。
	 *                                      		请注意关闭base64编码头（如data:image/jpg;base64,），urlencode，于http-body中上传
	 * </pre>
	 * @param imagePath 图片文件路径；为文件夹时使用其中第一项
	 * @return 接口返回结果，出错时返回null
	 */
	public static String updateFace( 
			String requestURL,
			String groupId,
			String uid,
			String userInfo,
			String imagePath,
			String accessToken ) {
		
		File image = new File( imagePath );
		if( image.isFile() ){
			return updateFace( requestURL, groupId, uid, userInfo, image, accessToken );
		}else if( image.isDirectory() ){
			File[] images = image.listFiles();
			// Unlike addFace, this takes the first entry whatever it is; if that entry is a
			// subdirectory, the File overload returns null.
			if( images.length > 0 ){
				return updateFace( requestURL, groupId, uid, userInfo, images[0], accessToken );
			}
		}
		
		return null;

	}
	
	/**
	 * <pre>
	 * bdface
	 * 人脸识别
	 * 获取当前用户的top匹配结果，返回相似度得分
	 * 请求说明
	 * HTTP方法：POST
	 * 请求URL：https://aip.baidubce.com/rest/2.0/face/v2/identify
	 * Content-Type: application/x-www-form-urlencoded
	 * URL参数:
	 * 参数          是否必选     类型            说明
	 * user_top_num 可选          int		    默认1；在群组里查找最想像的user_top_num个用户；不大于20
	 * face_top_num 可选          int		    默认1；对于每张脸，返回最像的face_top_num个结果；不大于5
	 * images       可选 		  string        需要识别的人脸图片，一次最多传单张；格式gif、png、jpg、bmp；
	 *                                          大小不超过2M；图片最短边至少150px，最长边最大4096px；请注意关闭base64编码头，urlencode；
	 * group_id     必选       string        用户组
	 * </pre>
	 * 
	 * @return 接口返回的JSON结果；出错或结果不是JSON时返回netErr错误信息
	 */
	public static String identifyFace( 
			String requestURL,
			String groupId,
			String imagePath, 
			String accessToken ) {

		// Every failure path returns the same netErr JSON, never null, so callers can always parse
		// the result as JSON.
		try {
			byte[] fileBuffer = FileUtil.readFileByBytes( imagePath );
			
			/** 上传数据组装 **/
			StringBuilder sb = new StringBuilder();
			// Top-1 user and top-1 face per image: only the single best match is returned.
			sb.append("group_id=").append(groupId)
			  .append("&user_top_num=").append("1")
			  .append("&face_top_num=").append("1")
			  .append("&images=").append(URLEncoder.encode(Base64Util.encode(fileBuffer), "UTF-8"));
			String param = sb.toString();

			String result = HttpUtil.post( requestURL, accessToken, param);
			if( result == null ){

				return "{\"error_code\":\"netErr\",\"error_msg\":\"cloud recognition failed\"}";
			}
			
			// A body not wrapped in braces, such as an HTML error page, is treated as a network
			// error too.
			if( !result.startsWith("{") || !result.endsWith("}") ){
				return "{\"error_code\":\"netErr\",\"error_msg\":\"cloud recognition failed\"}";
			}
			
			return result;
			
		} catch (Exception e) {
			Log.e( "CloudReg", "云识别出错："+e.toString() );
			return "{\"error_code\":\"netErr\",\"error_msg\":\"cloud recognition failed\"}";
		}

	}
	
	/**
	 * <pre>
	 * bdface
	 * 删除用户，传入用户名uid，删除用户以及用户的所有人脸信息
	 * 
	 * 请求说明
	 * HTTP方法：POST
	 * 请求URL：https://aip.baidubce.com/rest/2.0/face/v2/faceset/user/delete
	 * Content-Type: application/x-www-form-urlencoded
	 * URL参数:
	 * 参数          	是否必选 	类型               说明
	 * uid				true    	String				用户id（由数字、字母、下划线组成），长度限制128B
	 * group_id			true    	String				用户组id（由数字、字母、下划线组成），长度限制128B
	 * 
	 * </pre>
	 * @return 接口返回结果，出错时返回null
	 */
	public static String deleteFace( 
			String requestURL, 
			String groupId, 
			String uid, 
			String accessToken ) {

		try {
			/** 上传数据组装 **/
			StringBuilder sb = new StringBuilder();
			sb.append("uid=").append(uid)
			  .append("&group_id=").append(groupId);
			String param = sb.toString();
			
			// A null from the HTTP call is passed straight back, unlike identifyFace.
			return HttpUtil.post( requestURL, accessToken, param);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * <pre>
	 * bdface
	 * 获取用户信息，传入用户信息
	 * 
	 * 请求说明
	 * HTTP方法：POST
	 * Content-Type: application/x-www-form-urlencoded
	 * URL参数:
	 * 参数          	是否必选 	类型               说明
	 * uid				true    	String				用户id（由数字、字母、下划线组成），长度限制128B
	 * </pre>
	 * @return 接口返回结果，出错时返回null
	 */
	public static String getUserInfo( String requestURL, String uid, String accessToken ) {

		try {
			/** 上传数据组装 **/
			StringBuilder sb = new StringBuilder();
			sb.append("uid=").append(uid);
			String param = sb.toString();
			
			return HttpUtil.post( requestURL, accessToken, param);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * <pre>
	 * bdface
	 * 获取用户组列表
	 * 
	 * 请求说明
	 * HTTP方法：POST
	 * 请求URL：https://aip.baidubce.com/rest/2.0/face/v2/faceset/user/getGroupList
	 * Content-Type: application/x-www-form-urlencoded
	 * URL参数:
	 * 参数          	是否必选 	类型               说明
	 * start			true 	Int					用户组的起始序号
	 * end				true 	Int					用户组的末尾序号
	 * </pre>
	 * @return 接口返回结果，出错时返回null
	 */
	public static String getGroupList( String requestURL, int start, int end, String accessToken ) {

		try {
			/** 上传数据组装 **/
			StringBuilder sb = new StringBuilder();
			sb.append("start=").append( start ).append("&end=").append( end );
			String param = sb.toString();
			
			return HttpUtil.post( requestURL, accessToken, param);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * <pre>
	 * bdface
	 * 获取组内用户，传入组名gid，查看组内所有的用户
	 * 
	 * 请求说明
	 * HTTP方法：POST
	 * 请求URL：https://aip.baidubce.com/rest/2.0/face/v2/faceset/group/getusers
	 * Content-Type: application/x-www-form-urlencoded
	 * URL参数:
	 * 参数          	是否必选 	类型               说明
	 * group_id			true    	String				用户组id（由数字、字母、下划线组成），长度限制128B
	 * start			true 	Int					用户的起始序号
	 * end				true 	Int					用户的末尾序号
	 * 
	 * </pre>
	 * @return 接口返回结果，出错时返回null
	 */
	public static String getUsersByGroup( String requestURL, String groupId, int start, int end, String accessToken ) {

		try {
			/** 上传数据组装 **/
			StringBuilder sb = new StringBuilder();
			sb.append("group_id=").append(groupId).append("&start=").append( start ).append("&end=").append( end );
			String param = sb.toString();
			
			return HttpUtil.post( requestURL, accessToken, param);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * <pre>
	 * bdface
	 * 人脸检测
	 * 请求说明
	 * HTTP方法：POST
	 * 请求URL：https://aip.baidubce.com/rest/2.0/face/v1/detect
	 * Content-Type: application/x-www-form-urlencoded
	 * URL参数:
	 * 参数          	是否必选 	类型    说明
	 * max_face_num		False   	int    最多检测的人脸数目
	 * face_fields		False   	String 返回结果中包含的人脸信息，如"age,beauty,expression,faceshape,
	 * 																								gender,glasses,landmark,race,qualities"
	 * image			True    	String base64编码的图片，urlencode后上传
	 * </pre>
	 * 
	 * @return 接口返回结果，出错时返回null
	 */
	public static String detectFace( 
			String requestURL,
			String imagePath, 
			String accessToken ) {

		try {
			/** 上传数据组装 **/
			StringBuilder sb = new StringBuilder();
			// Up to 5 faces are detected, each with every listed attribute field.
			sb.append("max_face_num=").append("5")
			  .append("&face_fields=").append("age,beauty,expression,faceshape,gender,glasses,landmark,race,qualities")
			  .append("&image=").append(URLEncoder.encode(Base64Util.encode(FileUtil.readFileByBytes(imagePath)), "UTF-8"));
			String param = sb.toString();
			
			return HttpUtil.post( requestURL, accessToken, param);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	public static void main( String[] args ){
		File image = new File("D:\\sample\\images\\face.jpg");
	}

}
