package com.telvenex.cintarasul;

/**
 * Forwards download results to the owner. Status messages are kept only for codes -3 and -1.
 */
final class Audioplayer_1588496250_45e7af8157$16 implements MediaSource.LoadListener
{

	Audioplayer_1588496250_45e7af8157$16(Audioplayer_1588496250_45e7af8157 activity, AudioItem audioitem) {
		owner = activity;
		item = audioitem;
	}
	
	@Override
	public final void onLoaded(LoadResult loadResult)
	{
		Audioplayer_1588496250_45e7af8157.handleLoadResult(owner, item, loadResult);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Other codes leave errorMessage unchanged.
		if (code == -3 || code == -1)
			owner.errorMessage = message;
	}
	final Audioplayer_1588496250_45e7af8157 owner;
	final AudioItem item;
}
