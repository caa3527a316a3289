#!/usr/bin/env python3
"""Build step (generate-sources): puts every AAR's classes on the class path, runs Debian's aapt v1 over the
project's and the AARs' resources, writes the R sources and Robolectric's test_config.properties.
Usage: android_resources.py <target dir> <framework-res.apk> <comma-separated source folders>"""
import glob, os, re, shutil, struct, subprocess, sys, zipfile

target, framework, sources = sys.argv[1], sys.argv[2], [s for s in sys.argv[3].split(',') if s]
root = os.getcwd()
classes = os.path.join(target, 'classes')
unzipped = os.path.join(target, 'aar')
gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(classes, exist_ok=True)

# ARouter and Picasso were compiled against the support library and no jetifier is served.
SUPPORT = [
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android/support/v4/app/FragmentActivity', 'androidx/fragment/app/FragmentActivity'),
    ('android/support/v4/app/Fragment', 'androidx/fragment/app/Fragment'),
    ('android/support/v4/app/ActivityCompat', 'androidx/core/app/ActivityCompat'),
    ('android/support/v4/app/ActivityOptionsCompat', 'androidx/core/app/ActivityOptionsCompat'),
    ('android/support/v4/app/NotificationCompat', 'androidx/core/app/NotificationCompat'),
    ('android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'),
    ('android/support/v4/content/FileProvider', 'androidx/core/content/FileProvider'),
    ('android/support/v4/util/', 'androidx/core/util/'),
    ('android/support/v4/view/ViewCompat', 'androidx/core/view/ViewCompat'),
    # SmartRefreshLayout v2 (io.github.scwang90 refresh-*) also names these.
    ('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
    ('android/support/v4/view/NestedScrolling', 'androidx/core/view/NestedScrolling'),
    ('android/support/v4/view/ScrollingView', 'androidx/core/view/ScrollingView'),
    ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
    ('android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'),
    ('android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout'),
]
JETIFY = ('arouter-api', 'picasso', 'refresh-')


def jetify(data):
    """Rewrites the support class names in a class file's constant pool."""
    count = struct.unpack('>H', data[8:10])[0]
    out, i, n = [data[:10]], 10, 1
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack('>H', data[i + 1:i + 3])[0]
            s = data[i + 3:i + 3 + length]
            for old, new in SUPPORT:
                s = s.replace(old.encode(), new.encode()).replace(old.replace('/', '.').encode(), new.replace('/', '.').encode())
            out.append(bytes([1]) + struct.pack('>H', len(s)) + s)
            i += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out.append(data[i:i + size])
            i += size
            if tag in (5, 6):
                n += 1
        n += 1
    out.append(data[i:])
    return b''.join(out)


def extract_jar(jar_bytes, rewrite):
    import io
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as z:
        for name in z.namelist():
            # Kotlin finds top-level functions (Compose, lifecycleScope) through META-INF/*.kotlin_module.
            if name.endswith('/') or name.startswith('META-INF/') and not name.startswith('META-INF/services/') \
                    and not name.endswith('.kotlin_module'):
                continue
            data = z.read(name)
            if rewrite and name.endswith('.class'):
                data = jetify(data)
            dest = os.path.join(classes, name)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, 'wb') as f:
                f.write(data)


def fix_res(res):
    """aapt v1 rejects some aapt2 syntax: mend it in the unzipped copy."""
    for path in glob.glob(os.path.join(res, '**', '*.xml'), recursive=True):
        text = open(path, encoding='utf-8').read()
        new = text
        if os.sep + 'values' in path:
            new = re.sub(r'<!--.*?-->', '', new, flags=re.S)
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<macro\b.*?</macro>|<macro\b[^>]*/>', '', new, flags=re.S)
            new = re.sub(r'<overlayable\b.*?</overlayable>', '', new, flags=re.S)
            new = re.sub(r'<staging-public-group\b.*?</staging-public-group>', '', new, flags=re.S)

            def styleable(m):
                seen, lines = set(), []
                for attr in re.finditer(r'<attr\b[^>]*?(/>|>.*?</attr>)', m.group(2), flags=re.S):
                    a = attr.group(0)
                    name = re.search(r'name="([^"]+)"', a).group(1)
                    if name in seen:
                        continue
                    seen.add(name)
                    if name.startswith('android:'):
                        a = re.sub(r'\s+format="[^"]*"', '', a)
                    lines.append(a)
                return m.group(1) + '\n'.join(lines) + m.group(3)
            new = re.sub(r'(<declare-styleable\b[^>]*(?<!/)>)(.*?)(</declare-styleable>)', styleable, new, flags=re.S)
        elif os.sep + 'layout' in path:
            new = re.sub(r'"@id/', '"@+id/', new)
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)


aars = []
for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unzipped, name)
    if not os.path.exists(os.path.join(out, '.done-kotlin-module')):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
            rewrite = name.startswith(JETIFY)
            for jar in [n for n in z.namelist() if n == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', n)]:
                extract_jar(z.read(jar), rewrite)
        if os.path.isdir(os.path.join(out, 'res')):
            fix_res(os.path.join(out, 'res'))
        open(os.path.join(out, '.done-kotlin-module'), 'w').close()
    manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    aars.append((name, out, package))

# Packages whose R the code imports or uses bare get full R classes, unless they hold a committed R.java.
scan = ['src/main/java'] + [d for d in glob.glob('stubs/*') if os.path.isdir(d)]
full, committed = {'com.youzan.i18n.shop'}, set()
for d in scan:
    for path in glob.glob(os.path.join(d, '**', '*.*'), recursive=True):
        if not path.endswith(('.java', '.kt')):
            continue
        text = open(path, encoding='utf-8', errors='replace').read()
        pkg = re.search(r'^package ([\w.]+)', text, re.M)
        pkg = pkg.group(1) if pkg else ''
        if os.path.basename(path) == 'R.java':
            committed.add(pkg)
            continue
        for m in re.finditer(r'^import ([\w.]+)\.R(\.\w+)?;?\s*$', text, re.M):
            full.add(m.group(1))
        if re.search(r'(?<![\w.])R\.(id|layout|string|drawable|color|dimen|style|styleable|anim|attr|mipmap|array|raw|xml|bool|integer)\b', text) \
                and not re.search(r'^import [\w.]+\.R(\.\w+)?;?\s*$', text, re.M):
            full.add(pkg)
full -= committed
full.discard('')

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
symbols = os.path.join(target, 'r-txt')
os.makedirs(symbols, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', 'src/main/AndroidManifest.xml', '-I', framework, '-S', 'src/main/res']
cmd += [a for _, out, _ in aars if os.path.isdir(os.path.join(out, 'res')) for a in ('-S', os.path.join(out, 'res'))]
if os.path.isdir('src/main/assets'):
    cmd += ['-A', 'src/main/assets']
cmd += ['-J', gen, '-F', os.path.join(target, 'resources.ap_'), '--output-text-symbols', symbols,
        '--extra-packages', ':'.join(sorted(full - {'com.youzan.i18n.shop'}))]
subprocess.run(cmd, check=True)

# Each AAR reads its own R at run time: an R with its R.txt symbols and the app's values.
values = {}
for line in open(os.path.join(symbols, 'R.txt'), encoding='utf-8'):
    parts = line.split(' ', 3)
    values[(parts[1], parts[2])] = (parts[0], parts[3].strip())
done = set(full) | committed
for name, out, package in aars:
    rtxt = os.path.join(out, 'R.txt')
    if package in done or not os.path.exists(rtxt):
        continue
    done.add(package)
    types = {}
    for line in open(rtxt, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) < 4 or (parts[1], parts[2]) not in values:
            continue
        kind, value = values[(parts[1], parts[2])]
        types.setdefault(parts[1], []).append('        public static %s %s = %s;' % (kind, parts[2], value))
    body = '\n'.join('    public static final class %s {\n%s\n    }' % (t, '\n'.join(f)) for t, f in sorted(types.items()))
    path = os.path.join(gen, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write('package %s;\n\npublic final class R {\n%s\n}\n' % (package, body))

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
    f.write('android_merged_manifest=%s\n' % os.path.join(root, 'src/main/AndroidManifest.xml'))
    assets = os.path.join(root, 'src/main/assets')
    if not os.path.isdir(assets):
        assets = os.path.join(target, 'no-assets')
        os.makedirs(assets, exist_ok=True)
    f.write('android_merged_assets=%s\n' % assets)
    f.write('android_custom_package=com.youzan.i18n.shop\n')
