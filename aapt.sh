# AARs copied by Maven: classes to target/classes, resources to aapt (R classes, target/res.apk)
set -e
cd target
mkdir -p classes gen
res= pkgs=
for aar in aar/*.aar; do
	dir=${aar%.aar}
	unzip -qo $aar -d $dir
	[ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d classes
	[ -d $dir/res ] || continue
	# aapt takes no <id> value tags
	find $dir/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
	res="$res -S $dir/res"
	pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
	-S ../src/main/res $res --extra-packages ${pkgs#:} -J gen -F res.apk
javac -nowarn -d classes $(find gen -name R.java)
