# Every room entry: greet the player in the first room only.
global greeted 0
if greeted != 0 goto done
set greeted 1
enqueueMessage "欢迎来到花果山！" false false
:done
