#!/usr/bin/perl
# checkview.pl <dir>: prints the tag and the attributes of the ClearCase view that holds <dir>
# ("Tag: <tag>", "attributes: <snapshot,ucm...>"), or nothing when <dir> is in no view.
use strict;
my $ccHome = $ENV{ATRIAHOME} || '/usr/atria';
my $cleartool = -x "$ccHome/bin/cleartool" ? "$ccHome/bin/cleartool" : 'cleartool';
chdir $ARGV[0] or exit 0;
open(my $ct, '-|', $cleartool, 'lsview', '-cview', '-properties') or exit 0;
while (<$ct>) {
    print if /^\s*(Tag|attributes): /;
}
close $ct;
