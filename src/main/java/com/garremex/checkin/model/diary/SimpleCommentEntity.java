/*
 * One diary comment entry holding text, an image URL or video files, local-only paths and the
 * selected members. It is serializable and nested in GetDiaryDetailResp's comment list.
 * memberIdList and memberList start null, unlike in CommentsItemEntity.
 */
package com.garremex.checkin.model.diary;

import com.garremex.checkin.model.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class SimpleCommentEntity extends BaseEntity implements Serializable {
	
    /**
     * A fixed serial id keeps stored instances readable after compatible field changes.
     */
    private static final long serialVersionUID = -2846277190866869390L;

	public int commentId;// 评论id,仅用于更新日志传回
	public String content = "";// 文字内容
	public String imageUrl;// 图片url
	public String videoFileName;// 视频文件
    public String videoImgFileName;// 视频文件缩略图
	public String videoTitle;
	public String waterMarkImageUrl;
	public String videoLocalName;
	public int duration;
	public String videoExtFileName;
	public String imageExtFileName;
	public ArrayList<Integer> memberIdList;
	public ArrayList<CommentMemberEntity> memberList;
	public String thumbPath; // 视频上传前的缩略图本地路径
	
	public String deleteFileNames;//更新日志 删除指定视频或者图片,

	public SimpleCommentEntity() {
		super();
	}
	
	/**
	 * Builds an entry that holds only an image URL; content stays an empty string and every other
	 * field keeps its default.
	 */
	public SimpleCommentEntity(String imageUrl) {
        super();
        this.imageUrl = imageUrl;
    }
}
