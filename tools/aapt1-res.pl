# The AARs' res/ is written for aapt2; this rewrites what Debian's aapt 1 refuses.
# run as: perl -0777 -i -p aapt1-res.pl FILES   (one AAR's res/ per call)
BEGIN { for my $f (@ARGV) { open my $h, "<", $f or die "$f: $!"; local $/; my $t = <$h>;
          $macro{$1} = $2 while $t =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g } }
s/[ \t]*<macro name="[^"]+">[^<]*<\/macro>\n?//g;              # <macro>, inlined where used
s/\@macro\/([\w.]+)/$macro{$1} \/\/ die "unknown macro $1\n"/ge;
s/<id name=/<item type="id" name=/g;                           # <id name="x"/>
s/="\@id\//="\@+id\//g;                                        # @id/x used before its @+id/x
s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" name="$1">$2<\/item>/g;  # "30%"
s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g;       # format on a framework attr
s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
  # API-31 attr in core's ColorStateListItem; the local attr keeps the field that androidx.core reads
