/*
 * Holds one user comment row (id, tags, text, nickname, avatar and an order value) as a BaseModel
 * whose @Persistent and @Column annotations tie each field to the named column. The MQManager
 * given to the constructor is passed straight to BaseModel.
 */
package com.valsanor.gtedu.model.response;

import base.BaseModel;

import annotation.Column;
import annotation.Persistent;

import m.query.main.MQManager;

public class VipUserCommentModel extends BaseModel {

	@Persistent
	@Column("id")
	String id;

	@Persistent
	@Column("tags")
	String tags;

	@Persistent
	@Column("text")
	String text;

	@Persistent
	@Column("nickname")
	String nickname;

	@Persistent
	@Column("avatar")
	String avatar;

	/**
	 * Mapped from the order_list column; as a primitive int it holds 0 when never assigned, not
	 * null.
	 */
	@Persistent
	@Column("order_list")
	int orderList;

	public VipUserCommentModel(MQManager query) {
		super(query);
	}

	public String getAvatar() {
		return avatar;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public int getOrderList() {
		return orderList;
	}

	public String getTags() {
		return tags;
	}

	public String getText() {
		return text;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOrderList(int orderList) {
		this.orderList = orderList;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setText(String text) {
		this.text = text;
	}
}
