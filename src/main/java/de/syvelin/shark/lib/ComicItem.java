package de.syvelin.shark.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Natural order is by Likes. Fields start non-null except ReleaseDate, but Java deserialization
 * does not run these initializers: a field missing from an older stream is left null, false or 0.
 * Changing serialVersionUID makes stored instances unreadable.
 */
public class ComicItem implements Serializable, Comparable<ComicItem> {
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 4336349293322194769L;

	public int errorCode = 0;

	public String message = "";

	/**
	 * Age in years required to read.
	 */
	public String Age = "";

	public ArrayList<AssociatedComics> associatedComics = new ArrayList<AssociatedComics>();

	/**
	 * AssociatedProducts Currently unused
	 */
	public List<Integer> AssociatedProducts = new ArrayList<Integer>();

	/**
	 * Author of comic.
	 */
	public String Author = "";

	/**
	 * Coloring of comic.
	 */
	public String Coloring = "";

	/**
	 * CoverArtist of comic.
	 */
	public String CoverArtist = "";

	/**
	 * CoverThumbURL The path of the thumbnail of cover.
	 */
	public IndexURL CoverThumbURL = new IndexURL();

	/**
	 * CoverURL The path of the comic art cover.
	 */
	public IndexURL CoverURL = new IndexURL();

	/**
	 * FeatureURL The path of the string for viewback.
	 */
	public IndexURL FeatureURL = new IndexURL();
	
	/**
	 * FeatureTabletBigURL The path of the Feature Graphic Image for Tablet View
	 */
	public IndexURL FeatureTabletBigURL = new IndexURL();
	
	/**
	 * FeatureTabletSmallURL The path of the Feature Graphic Image for Mobile View
	 */
	public IndexURL FeatureTabletSmallURL = new IndexURL();

	/**
	 * Description of comic for comictoplist.
	 */
	public String Description = "";

	/**
	 * Direction The Direction is true for RTL and false for not. RTL means the comic
	 * needs to be read from reverse, ex Japanese comics
	 */
	public boolean Direction = false;

	/**
	 * Download Downloadstate of comic <br>
	 * unknownState = 0 <br>
	 * notonhand = 1 (not sure if in use) <br>
	 * inprogress = 2 <br>
	 * error = 3 <br>
	 * downloaded = 4.
	 */
	public int Download = 0;

	/**
	 * isNotInstalled True for a bought comic that is not installed.
	 */
	public boolean isNotInstalled = false;

	/**
	 * Drawings of comic.
	 */
	public String Drawings = "";

	/**
	 * FlatAllowed This is currently unused.
	 */
	public boolean FlatAllowed = false;

	/**
	 * Genres List of genres as int.
	 */
	public List<Integer> Genres = new ArrayList<Integer>();

	/**
	 * HasFear One Feature of comic, currently not in use.
	 */
	public boolean HasFear = false;

	/**
	 * HasSex One Feature of comic, currently not in use.
	 */
	public boolean HasSex = false;

	/**
	 * HasSounds One Feature of comic, currently not in use.
	 */
	public boolean HasSounds = false;

	/**
	 * HasSpecialMarket Is this a special marketID? Z.B Update product for first
	 * browse edition. The next product with higher Market id with be
	 * non-clickable. Currently not in use.
	 */
	public boolean HasSpecialMarket = false;

	/**
	 * HasViolence One Feature of comic, currently not in use.
	 */
	public boolean HasViolence = false;

	/**
	 * ID StComicID - id for BL.
	 */
	public int ID = 0;

	/**
	 * Inking of comic.
	 */
	public String Inking = "";

	/**
	 * IsColored One Feature of comic, currently not in use.
	 */
	public boolean IsColored = false;

	/**
	 * IsLocked One Feature of comic, currently not in use.
	 */
	public boolean IsLocked = false;

	public boolean IsPhysical = false;
	/**
	 * IsTrail Is a trial version downloaded (true) or the full version
	 * (false).<br>
	 * This attribute is stored in Shareditem file, not in db.
	 */
	public boolean IsTrail = false;

	/**
	 * Language Two letter language code with capitalized letters.
	 */
	public String Language = "";

	/**
	 * LastReadPage The last read page (Stored in db).
	 */
	public int LastReadPage = 0;

	/**
	 * LastReadPanel The last read panel (Stored in db).
	 */
	public int LastReadPanel = 0;

	/**
	 * LastTimeRead The Date of last visit timestamp not in shop toplist.
	 */
	public int LastTimeRead = 0;

	/**
	 * LastUpdate The product catalog will store the time of last update.
	 */
	public long LastUpdate = 0;

	/**
	 * Likes The current like counter as sum.
	 */
	public int Likes = 0;

	/**
	 * MarketID This is the list of market id to sort and limit the list. ( STCG
	 * ID) <br>
	 * xxx-xx-xx<br>
	 * <br>
	 * #-xx-xx - as seperator 3digits<br>
	 * xxx-#-xx - as intial model <br>
	 * x-x-x - as parts counter <br>
	 * xx-xx-xx - is mandatory.
	 */
	public String MarketID = "";

	public boolean NeedsAgeVerification = false;

	/**
	 * NrSoldDuringPeriod Nr of Sold copies during a period, currently not in use.
	 */
	public int NrSoldDuringPeriod = 0;

	/**
	 * OriginalTitle of comic.
	 */
	public String OriginalTitle = "";

	/**
	 * Pages The number of pages.
	 */
	public int Pages = 0;

	/**
	 * PartsOfMultipartComic The list of parts - Currently not used. Same as
	 * AssociatedProducts.
	 */
	public List<Integer> PartsOfMultipartComic = new ArrayList<Integer>();

	public List<PhysicalExtensionSet> PhysicalExtensionSet = new ArrayList<PhysicalExtensionSet>();

	/**
	 * PriceList The list of pricings.
	 */
	public List<ShopPrice> PriceList = new ArrayList<ShopPrice>();

	/**
	 * Publisher of comic
	 */
	public String Publisher = "";

	/**
	 * PublisherId The Publisher ID
	 */
	public int PublisherId = 0;

	/**
	 * Rate counter.
	 */
	public int RateCount = 0;

	/**
	 * Rated is this comic rated ? Not in use.
	 */
	public boolean Rated = false;

	/**
	 * ReleaseDate Release date as date
	 */
	public Date ReleaseDate;

	/**
	 * ReleaseDate Release date as int - Not in use yet.
	 */
	public int ReleaseDateInt;

	/**
	 * Serie for maincaterors - id from BL
	 */
	public String Serie = "";

	/**
	 * ComicFinder matches series by the Serie string, never by this id.
	 */
	public int SerieId = 0;

	/**
	 * SeriesCurrentParts stored in Shareditems file, not in db.
	 */
	public int SeriesCurrentParts = 0;

	/**
	 * SeriesTotalParts stored in Sharedpref file, not in db.
	 */
	public int SeriesTotalParts = 0;

	/**
	 * Subtitle of comic
	 */
	public String Subtitle = "";

	/**
	 * Teaser text of comic. Comictoplist
	 */
	public String Teaser = "";

	/**
	 * Territory_EXPTS : New field Whenever there is a territory based exception we'll store it as a new node under this container.
	 * <Territory_EXPTS>
	 *    <Territory_EXPT>
	 *         <PriceList>
	 *             <ShopPrice>
	 *               <ID>$intVal</ID>
	 *               <IsFree>$boolVal</IsFree>
	 *               <Value>$priceValue</Value>
	 *               <Value_net>$netPriceValue</Value_net>
	 *             </ShopPrice>
	 *         </PriceList>
	 *         <ShopID>$shopIDValue</ShopID>
	 *         <Territories>%territory codes seperated by %</Territories>
	 *    </Territory_EXPT>
	 * </Territory_EXPTS>
	 */
	public ArrayList<TerritoryException> TerritoryExceptions = new ArrayList<TerritoryException>();

	/**
	 * Textadaption of comic.
	 */
	public String Textadaption = "";

	/**
	 * Title of comic.
	 */
	public String Title = "";

	/**
	 * Translator of comic.
	 */
	public String Translator = "";

	/**
	 * Version of comic.
	 */
	public int Version = 0;

	/**
	 * VideoList List of videos - Currently not in use.
	 */
	public List<IndexVideo> VideoList = new ArrayList<IndexVideo>();

	/**
	 * bitmap currently not in use.
	 */
	public int bitmap;

	/**
	 * Constructor of Cmicitem.
	 */
	public ComicItem() {
	}

	/**
	 * ComicItem The constructor of comicitem.
	 * 
	 * @param DownloadDate
	 *            Unused.
	 * @param Age
	 *            Age in years required to read.
	 * @param Author
	 *            Author of comic.
	 * @param Coloring
	 *            Coloring of comic.
	 * @param CoverThumbURL
	 *            CoverThumbURL The path of the thumbnail of cover.
	 * @param CoverURL
	 *            CoverURL The path of the comic art cover.
	 * @param Description
	 *            Description of comic for comictoplist.
	 * @param Direction
	 *            Direction The Direction is true for RTL and false for not. RTL
	 *            means the comic needs to be read from reverse, ex Japanese
	 *            comics
	 * @param Drawings
	 *            Drawings of comic.
	 * @param FeatureURL
	 *            FeatureURL The path of the string for viewback.
	 * @param Genres
	 *            Genres List of genres as int.
	 * @param HasFear
	 *            One Feature of comic, currently not in use.
	 * @param HasSex
	 *            One Feature of comic, currently not in use.
	 * @param HasSounds
	 *            One Feature of comic, currently not in use.
	 * @param HasViolence
	 *            One Feature of comic, currently not in use.
	 * @param ID
	 *            StComicID
	 * @param Inking
	 *            Inking of comic.
	 * @param IsLocked
	 *            One Feature of comic, currently not in use.
	 * @param IsTrail
	 *            Is a trial version downloaded (true) or the full version
	 *            (false)
	 * @param Language
	 *            Two letter language code with capitalized letters.
	 * @param MarketID
	 *            This is the list of market id to sort and limit the list. (
	 *            STCGID) <br>
	 *            SComcic ID Downloaded comics yyy-xx-xx (BT: trial version,
	 *            BK: full version)<br>
	 *            SComic ID Delivered comics yyy-xx-xx<br>
	 *            <br>
	 *            #-xx-xx - as seperator 3digits<br>
	 *            xxx-#-xx - as intial model <br>
	 *            x-x-x - as parts counter <br>
	 *            xx-xx-xx - is mandatory <Rq>
	 * @param OriginalTitle
	 *            OriginalTitle of comic.
	 * @param Pages
	 *            The number of pages.
	 * @param PriceList
	 *            The list of pricings.
	 * @param Publisher
	 *            Publisher of comic
	 * @param PublisherId
	 *            The Publisher ID
	 * @param Rated
	 *            Is this comic rated ? Not in use.
	 * @param ReleaseDate
	 *            ReleaseDate Release date as date
	 * @param Serie
	 *            Serie for maincaterors - id from BL
	 * @param Subtitle
	 *            Subtitle of comic
	 * @param Teaser
	 *            Teaser text of comic. Comictoplist
	 * @param Textadaption
	 *            Textadaption of comic.
	 * @param Title
	 *            Title of comic.
	 * @param Translator
	 *            Translator of comic.
	 * @param Version
	 *            Version of comic.
	 * @param VideoList
	 *            VideoList List of videos - Currently not in use.
	 */
	public ComicItem(Date DownloadDate, String Age, String Author, String Coloring, IndexURL CoverThumbURL,
			IndexURL CoverURL, String Description, boolean Direction, String Drawings, IndexURL FeatureURL,
			List<Integer> Genres, boolean HasFear, boolean HasSex, boolean HasSounds, boolean HasViolence, int ID,
			String Inking, boolean IsLocked, boolean IsTrail, String Language, String MarketID, String OriginalTitle,
			int Pages, List<ShopPrice> PriceList, String Publisher, int PublisherId, boolean Rated, Date ReleaseDate,
			String Serie, String Subtitle, String Teaser, String Textadaption, String Title, String Translator,
			int Version, List<IndexVideo> VideoList) {
		// Stores the given references as they are: lists and IndexURLs are shared with the caller,
		// and a null argument replaces the non-null default. DownloadDate is not stored. Fields
		// outside the parameter list, such as Likes, Download and LastReadPage, keep their
		// defaults.
		this.Age = Age;
		this.Author = Author;
		this.Coloring = Coloring;
		this.CoverThumbURL = CoverThumbURL;
		this.CoverURL = CoverURL;
		this.Description = Description;
		this.Direction = Direction;
		this.Drawings = Drawings;
		this.FeatureURL = FeatureURL;
		// ComicFinder reads Genres without a null check in the search and genre filters, so null
		// must not be passed here.
		this.Genres = Genres;
		this.HasFear = HasFear;
		this.HasSex = HasSex;
		this.HasSounds = HasSounds;
		this.HasViolence = HasViolence;
		this.ID = ID;
		this.Inking = Inking;
		this.IsLocked = IsLocked;
		this.IsTrail = IsTrail;
		// Language is compared with the upper-case device language, e.g. "DE", so it has to be
		// upper case to group or filter correctly.
		this.Language = Language;
		this.MarketID = MarketID;
		this.OriginalTitle = OriginalTitle;
		this.Pages = Pages;
		// sortbyFlagFree treats the item as free only when the first entry here has Value 0.0.
		this.PriceList = PriceList;
		this.Publisher = Publisher;
		this.PublisherId = PublisherId;
		this.Rated = Rated;
		this.ReleaseDate = ReleaseDate;
		// getBooksBySerie calls equals on Serie, so it must be non-null.
		this.Serie = Serie;
		this.Subtitle = Subtitle;
		this.Teaser = Teaser;
		this.Textadaption = Textadaption;
		this.Title = Title;
		this.Translator = Translator;
		this.Version = Version;
		this.VideoList = VideoList;
	}

	/**
	 * toString
	 * 
	 * @return The MarketID.
	 */
	@Override
	public String toString() {
		// Anything that prints the item via toString shows MarketID, not Title.
		return this.MarketID;
	}

	/**
	 * Compare to implementation of Comparable, by the like counter.
	 */
	@Override
	public int compareTo(ComicItem another) {
		// Ascending by Likes: 5 against 12 gives -1, so Collections.sort puts the fewest likes
		// first. Comparing instead of subtracting cannot overflow. Equal Likes give 0 although
		// equals is not overridden, so a TreeSet or TreeMap keeps only one of such items.
		int j = another.Likes;

		if (this.Likes < j) {
			return -1;
		} else if (this.Likes == j) {
			return 0;
		} else {
			return 1;
		}
	}
}
