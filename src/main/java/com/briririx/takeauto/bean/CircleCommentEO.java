/*
 * Serializable type with no fields of its own, only a fixed serialVersionUID.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;

/**
 * 帖子的评论，BeanBBSAll列表的元素（此处不读其内容）。
 */
public class CircleCommentEO implements Serializable {
	private static final long serialVersionUID = 1L;
}
