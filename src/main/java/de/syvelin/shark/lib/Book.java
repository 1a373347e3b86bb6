/*
 * Holds one book's metadata strings, flags, page list, icon and two colours for use as a
 * serializable value object. Each colour is stored twice: as separate R, G and B ints, and as a
 * packed ARGB int. The setters for one form never update the other. A caller that reads both forms
 * must set both.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Book class
 *
 */
public class Book implements Serializable{

	/**
	 * Changing this value makes previously serialized Book objects fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -3555821956853361701L;
	
	/**
	 * Fields are public and their setters only assign, so writing a field directly has the same
	 * effect as calling its setter.
	 */
	public int bookRow = 0;
	public int bookId = 0;
	public String age = "";
	public String author = "";
	public String coloring = "";
	public String description = "";
	public String drawings = "";
	public String genre = "";
	public String inking = "";
	public String originaltitle = "";
	public String publisher = "";
	public String series = "";
	public String subtitle = "";
	public String textadaption = "";
	public String title = "";
	public String translator = "";
	public int maincolorR = 0;
	public int maincolorG = 0;
	public int maincolorB = 0;
	public int subcolorR = 0;
	public int subcolorG = 0;
	public int subcolorB = 0;
	public boolean direction = false;
	public boolean isDownloaded = false;
	public boolean isInstalled = false;
	public boolean trial = false;
	
	/**
	 * Stays null until a setIcon overload runs, so getIcon can return null.
	 */
	private Bitmap icon;
	
	/**
	 * The default colour is black with alpha 100 of 255, which is partly transparent. It stays in
	 * effect until a setMaincolor overload replaces it.
	 */
	private int maincolor = Color.argb(100, 0, 0, 0);
	private int subcolor = Color.argb(100, 0, 0, 0);
	
	//Seiteninformationen
	private List<Page> pageList = new ArrayList<Page>();
	

	

	
	public int getBookId() {
		return bookId;
	}
	
	public void setBookId(int bookId){
		this.bookId=bookId;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String string) {
		this.age = string;
	}

	/**
	 * All defaults come from the field initializers, so this constructor adds nothing beyond
	 * calling super.
	 */
	public Book(){
		super();
	}

	
	public int getBookRow(){
		return bookRow;
	}
	
	public void setBookRow(int bookRow){
		this.bookRow = bookRow;
	}
	
	/**
	 * Reads only the stored component, which is not derived from the packed maincolor value.
	 */
	public int getMaincolorR() {
		return maincolorR;
	}

	public void setMaincolorR(int maincolorR) {
		this.maincolorR = maincolorR;
	}

	public int getMaincolorG() {
		return maincolorG;
	}

	public void setMaincolorG(int maincolorG) {
		this.maincolorG = maincolorG;
	}

	public int getMaincolorB() {
		return maincolorB;
	}

	public void setMaincolorB(int maincolorB) {
		this.maincolorB = maincolorB;
	}

	public int getSubcolorR() {
		return subcolorR;
	}

	public void setSubcolorR(int subcolorR) {
		this.subcolorR = subcolorR;
	}

	public int getSubcolorG() {
		return subcolorG;
	}

	public void setSubcolorG(int subcolorG) {
		this.subcolorG = subcolorG;
	}

	public int getSubcolorB() {
		return subcolorB;
	}

	public void setSubcolorB(int subcolorB) {
		this.subcolorB = subcolorB;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getColoring() {
		return coloring;
	}

	public void setColoring(String coloring) {
		this.coloring = coloring;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDrawings() {
		return drawings;
	}

	public void setDrawings(String drawings) {
		this.drawings = drawings;
	}

	public String getInking() {
		return inking;
	}

	public void setInking(String inking) {
		this.inking = inking;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getTextadaption() {
		return textadaption;
	}

	public void setTextadaption(String textadaption) {
		this.textadaption = textadaption;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTranslator() {
		return translator;
	}

	public void setTranslator(String translator) {
		this.translator = translator;
	}
	
	public boolean isDirection() {
		return direction;
	}

	public void setDirection(boolean direction) {
		this.direction = direction;
	}
	
	
	/**
	 * Stores the caller's list reference without copying it, so later changes to that list show
	 * through getPageList.
	 */
	public void setPageList(List<Page> pageList){
		this.pageList=pageList;
	}
	
	/**
	 * Returns the internal list itself, so a caller that adds or removes pages changes this book's
	 * pages.
	 */
	public List<Page> getPageList(){
		return pageList;
	}
	
	public void setIcon(Bitmap icon){
		this.icon = icon;
	}
	
	/**
	 * Decodes the drawable with the given resource id. Setting inScaled to false keeps the bitmap
	 * at its stored pixel size instead of scaling it to the screen density. If decoding fails,
	 * BitmapFactory returns null and the icon becomes null.
	 */
	public void setIcon(int icon, Context context){
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inScaled=false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                icon, ops 
				);
		this.icon = bitmap;
	}
	
	public Bitmap getIcon(){
		return icon;
	}
	
	/**
	 * Returns the packed ARGB value as it was last set. It is not rebuilt from the maincolorR,
	 * maincolorG and maincolorB fields.
	 */
	public int getMaincolor(){
		return maincolor;
	}
	
	public int getSubcolor(){
		return subcolor;
	}

	/**
	 * Takes an already packed ARGB int, so its alpha byte is kept as given.
	 */
	public void setMaincolor(int maincolor){
		this.maincolor = maincolor;
	}
	
	/**
	 * Packs the components with full alpha 255. For example, R=255, G=0 and B=0 gives 0xFFFF0000.
	 * The maincolorR, maincolorG and maincolorB fields stay unchanged.
	 */
	public void setMaincolor(final int R,final int G,final int B){
		this.maincolor = Color.argb(255, R, G, B);
	}
	
	public void setSubcolor(int subcolor){
		this.subcolor = subcolor;
	}
	
	/**
	 * Works like the three-argument setMaincolor, packing with alpha 255 and leaving the subcolor
	 * component fields untouched.
	 */
	public void setSubcolor(final int R,final int G,final int B){
		this.subcolor = Color.argb(255, R, G, B);
	}

	public boolean isDownloaded() {
		return isDownloaded;
	}

	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	public boolean isTrial() {
		return trial;
	}

	public void setTrial(boolean trial) {
		this.trial = trial;
	}

	
}
