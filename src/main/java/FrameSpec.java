/**
 * A read-only view of a frame's fields, together with the frame itself.
 */
public interface FrameSpec {
	/**
	 * Возвращает Id фрейма
	 */
	String getId();

	/**
	 * Возвращает описание фрейма
	 */
	String getDescription();

	/**
	 * Возвращает текст фрейма
	 */
	String getText();

	/**
	 * Возвращает язык
	 */
	String getLanguage();

	/**
	 * Возвращает полный фрейм
	 */
	Id3Frame getFrame();
}
