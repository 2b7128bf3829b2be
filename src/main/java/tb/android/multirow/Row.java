/*
 * A serializable holder for a list row's title, subtitle and date strings. The setters return this
 * so calls can be chained, as in new Row().setTitle(t).setDate(d).
 */
package tb.android.multirow;

import java.io.Serializable;

/**
 * リスト等のViewで使う行に必要な情報を格納するクラス。
 * タイトル、サブタイトル、日付を持つ。
 */
public class Row implements Serializable{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	protected String title;
	protected String subtitle;
	protected String date;

	public Row setTitle(String title) {
		this.title = title;
		return this;
	}

	public Row setSubtitle( String subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public Row setDate( String date ) {
		this.date = date;
		return this;
	}

	public String getTitle(){
		return this.title;
	}

	public String getSubTitle(){
		return this.subtitle;
	}

	public String getDate(){
		return this.date;
	}

	/**
	 * Matches word as a substring of the title only. The title must be set first, because a null
	 * title throws a NullPointerException here.
	 */
	public boolean containsKey( String word ){
		return this.title.contains( word );
	}

}
