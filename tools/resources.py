#!/usr/bin/env python3
"""Packages src/main/res with Debian's aapt and makes the R that the code compiles against.

R.java (src/main/java/com/gartelio/yiqk/R.java) is the table of given ids: every resource that
it names and res/ defines keeps that id. Pass 1 learns which names res/ defines; public.xml
entries (and id items) for those are derived here; pass 2 packages with them.
Usage: resources.py <target dir>"""
import os, re, shutil, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target'))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
RES = os.path.join(ROOT, 'src/main/res')
ASSETS = os.path.join(ROOT, 'src/main/assets')
GIVEN = os.path.join(ROOT, 'src/main/java/com/gartelio/yiqk/R.java')
GEN = os.path.join(T, 'generated-sources/r')
ENTRY = re.compile(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);')


def table(path):
    """(type, name) -> id of the int entries of an R source, styleable left out."""
    out, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = ENTRY.search(line)
        if m and kind and kind != 'styleable':
            out[(kind, m.group(1))] = m.group(2)
    return out


def aapt(res, gen, apk=None):
    cmd = ['aapt', 'package', '-f', '-m', '-M', MANIFEST, '-S', res, '-I', FRAMEWORK, '-J', gen,
           '--auto-add-overlay']
    if apk:
        cmd += ['-F', apk]
        if os.path.isdir(ASSETS):
            cmd += ['-A', ASSETS]
    subprocess.run(cmd, check=True)


def main():
    work = os.path.join(T, 'res-build')
    shutil.rmtree(work, ignore_errors=True)
    res = os.path.join(work, 'res')
    shutil.copytree(RES, res)
    first = os.path.join(work, 'gen1')
    os.makedirs(first)
    aapt(res, first)
    defined = table(os.path.join(first, 'com/gartelio/yiqk/R.java'))
    given = table(GIVEN)
    values = ''
    for root, _, files in os.walk(os.path.join(res, 'values')):
        for f in files:
            values += open(os.path.join(root, f), encoding='utf-8').read()
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for (kind, name), rid in sorted(given.items()):
        if (kind, name) not in defined:
            continue
        if kind == 'id' and not re.search(r'type="id"\s+name="%s"|name="%s"\s+type="id"' % (name, name), values):
            lines.append('    <item type="id" name="%s"/>' % name)
        lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, name, rid))
    lines.append('</resources>')
    with open(os.path.join(res, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    apk = os.path.join(T, 'resources.ap_')
    aapt(res, GEN, apk)
    cfg = os.path.join(T, 'test-classes/com/android/tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=com.gartelio.yiqk\n' % (apk, MANIFEST, ASSETS))


if __name__ == '__main__':
    main()
